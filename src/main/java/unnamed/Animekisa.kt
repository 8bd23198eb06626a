/*
 * Declares Retrofit calls to the Animekisa source that return raw page bodies.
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
 * Animekisa's pages. Hrefs from its pages are joined to baseUrl().
 */
object Animekisa {

    /**
     * A function, so each call re-reads the source's URL, while instance keeps the host it had
     * when first built.
     */
    fun baseUrl(): String = AnimeSource.ANIMEKISA.getUrl()

    val instance: Api by lazy { siteApi(baseUrl(), Api::class.java) }

    interface Api {
        @GET
        fun pageSync(@Url url: String, @Header("Referer") referer: String = baseUrl()): Call<ResponseBody>

        @GET("/search")
        fun search(@Query("q") keyword: String, @Header("Referer") referer: String = baseUrl()): Call<ResponseBody>
    }
}
