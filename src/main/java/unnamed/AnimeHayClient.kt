package unnamed

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url
import xyz.gl.goanime.api.AnimeSource

/**
 * AnimeHay's pages; every request names its full URL, built on BASE_URL (the source's setting).
 */
object AnimeHayClient {
    val BASE_URL: String = AnimeSource.ANIMEHAY.getUrl()
    private var api: Api? = null

    @get:Synchronized
    val instance: Api
        get() {
            if (api == null) {
                val httpClient: OkHttpClient = OkHttpClient.Builder().apply {
                    addInterceptor(RefererInterceptor(BASE_URL, false))
                    addInterceptor(HeaderInterceptor(BASE_URL))
                    addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
                }.build()
                api = Retrofit.Builder().baseUrl(BASE_URL)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(httpClient)
                    .build().create(Api::class.java)
            }
            return api!!
        }

    interface Api {
        @GET
        fun pageSync(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>
    }
}
