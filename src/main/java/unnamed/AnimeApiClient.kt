/*
 * Lazily builds one Retrofit Api for the CHIAANIME base URL, with referer, header and silent
 * logging interceptors, and declares its page and search endpoints.
 */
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

object AnimeApiClient {
    private var api: Api? = null

    /**
     * The synchronized getter ensures that concurrent first calls build the client only once.
     */
    @get:Synchronized
    val instance: Api
        get() {
            if (api == null) {
                val httpClient: OkHttpClient = OkHttpClient.Builder().apply {
                    addInterceptor(RefererInterceptor(baseUrl, false))
                    addInterceptor(HeaderInterceptor(baseUrl))
                    addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
                }.build()
                api = Retrofit.Builder().baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(httpClient)
                    .build().create(
                        Api::class.java)
            }

            return api!!
        }

    /**
     * @return the base URL
     */
    val baseUrl: String = AnimeSource.CHIAANIME.getUrl()

    /**
     * Retrofit API declaration
     */
    interface Api {
        // @Url accepts a full or a relative URL, and Referer defaults to the base URL.
        @GET
        fun pageSync(@Url url: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>

        // The keyword is added as a search query parameter after the fixed nocache and s
        // parameters.
        @GET("/mysearch.php?nocache=&s=")
        fun search(@Query("search") keyword: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>
    }


}
