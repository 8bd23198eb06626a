/*
 * Declares Retrofit calls to the Animeflix source, each returning the raw ResponseBody and sending
 * baseUrl as Referer unless told otherwise.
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
 * Animeflix's pages; the search answers JSON whose "html" holds the result cards.
 */
object Animeflix {
    val baseUrl: String = AnimeSource.ANIMEFLIX.getUrl()
    val instance: Api by lazy { siteApi(baseUrl, Api::class.java) }

    interface Api {
        @GET
        fun pageSync(@Url url: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>

        /**
         * Sends the term as ?keyword=, resolved against the host root.
         */
        @GET("/ajax/search")
        fun search(@Query("keyword") keyword: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>
    }
}
