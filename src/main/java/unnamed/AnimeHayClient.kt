package unnamed

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url
import xyz.gl.goanime.api.AnimeSource

/**
 * AnimeHay's pages; every request names its full URL, built on BASE_URL (the source's setting).
 */
object AnimeHayClient {
    val BASE_URL: String = AnimeSource.ANIMEHAY.getUrl()
    val instance: Api by lazy { siteApi(BASE_URL, Api::class.java) }

    interface Api {
        @GET
        fun pageSync(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>
    }
}
