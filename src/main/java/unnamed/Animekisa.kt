package unnamed

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.Url
import xyz.gl.goanime.api.AnimeSource

/**
 * Animekisa's pages. Hrefs from its pages are joined to baseUrl().
 */
object Animekisa {
    private var api: Api? = null

    fun baseUrl(): String = AnimeSource.ANIMEKISA.getUrl()

    @get:Synchronized
    val instance: Api
        get() {
            if (api == null) {
                val httpClient: OkHttpClient = OkHttpClient.Builder().apply {
                    addInterceptor(RefererInterceptor(baseUrl(), false))
                    addInterceptor(HeaderInterceptor(baseUrl()))
                    addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
                }.build()
                api = Retrofit.Builder().baseUrl(baseUrl())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(httpClient)
                    .build().create(Api::class.java)
            }
            return api!!
        }

    interface Api {
        @GET
        fun pageSync(@Url url: String, @Header("Referer") referer: String = baseUrl()): Call<ResponseBody>

        @GET("/search")
        fun search(@Query("q") keyword: String, @Header("Referer") referer: String = baseUrl()): Call<ResponseBody>
    }
}
