/*
 * Declares the Retrofit calls for one site: page loads by URL and a search, both resolved against
 * baseUrl.
 */
package unnamed

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url
import xyz.gl.goanime.api.AnimeSource

/**
 * Nwanime's pages; the search posts a form body.
 */
object NwanimeClient {
    val baseUrl: String = AnimeSource.NWANIME.getUrl()
    val instance: Api by lazy { siteApi(baseUrl, Api::class.java) }

    interface Api {
        @GET
        fun pageSync(@Url url: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>

        /**
         * Without FormUrlEncoded, the caller's RequestBody is sent as built, its own content type
         * included.
         */
        @POST("/search")
        fun search(@Body form: RequestBody, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>
    }
}
