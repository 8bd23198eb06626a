package unnamed

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.Url
import xyz.gl.goanime.api.AnimeSource

/**
 * Client of the MYANIMELIST site, used by MyanimelistLoader: the search answers JSON, the other
 * calls pages.
 */
object Myanimelist {
    val baseUrl: String = AnimeSource.MYANIMELIST.getUrl()
    private var api: Api? = null

    @get:Synchronized
    val instance: Api
        get() = api ?: Retrofit.Builder().baseUrl(baseUrl)
            .client(OkHttpClient.Builder().addInterceptor(RefererInterceptor(baseUrl, false)).addInterceptor(HeaderInterceptor(baseUrl)).build())
            .build().create(Api::class.java).also { api = it }

    interface Api {
        /** {"categories": [{"items": [...]}]} */
        @GET("/search/prefix.json?type=anime&v=1")
        fun search(@Query("keyword") keyword: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>

        @GET
        fun detail(@Url url: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>

        @GET
        fun pageSync(@Url url: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>

        /** The page that lists the genres, themes and demographics. */
        @GET("/anime.php")
        fun cats(@Header("Referer") referer: String = baseUrl): Call<ResponseBody>
    }
}

/** The full-size picture of a list thumbnail: drops the "/r/WxH" resize part and the query. */
fun getLargeThumb(url: String): String = url.replace("/r/\\d+x\\d+".toRegex(), "").replace("\\?.*".toRegex(), "")
