/*
 * Declares Retrofit calls to the Animeaki source that return the raw ResponseBody for the caller
 * to parse, each sending a Referer that defaults to baseUrl.
 */
package unnamed

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.Url
import xyz.gl.goanime.api.AnimeSource

/**
 * Animeaki's pages: search, an anime's page, an episode's servers and a server's file list (JSON).
 */
object AnimeakiApi {
    val baseUrl: String = AnimeSource.ANIMEAKI.getUrl()

    interface Api {
        @GET
        fun pageSync(@Url url: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>

        // The leading slash resolves against the host root of baseUrl, dropping any path baseUrl
        // carries.
        @GET("/search")
        fun search(@Query("q") keyword: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>

        @GET
        fun animeakiLoadDetail(@Url url: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>

        @GET
        fun animeakiLoadFileList(@Url url: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>
    }

    object Animeaki {
        /**
         * Built through siteApi on first use, on the baseUrl read once when AnimeakiApi is loaded.
         */
        val instance: Api by lazy { siteApi(baseUrl, Api::class.java) }
    }
}
