/*
 * Holds one lazily built Retrofit client for the GOGOANIME site, whose requests pass through
 * referer and header interceptors built from its base URL. pageSync and search return Calls to
 * execute, and pageRx returns an RxJava Observable. When callers omit the Referer, pageSync and
 * search send baseUrl.
 */
package unnamed

import io.reactivex.Observable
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

object GogoanimeApi {
    val baseUrl: String = AnimeSource.GOGOANIME.getUrl()
    private var api: Api? = null

    /**
     * Synchronized so that concurrent first calls build the client only once; later calls return
     * the cached instance.
     */
    @Synchronized
    fun getApi(): Api {
        if (api == null) {
            val clientBuilder = OkHttpClient.Builder()
            clientBuilder.addInterceptor(RefererInterceptor(baseUrl, false))
            clientBuilder.addInterceptor(HeaderInterceptor(baseUrl))

            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            clientBuilder.addInterceptor(loggingInterceptor)

            api = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(clientBuilder.build())
                .build()
                .create(Api::class.java)
        }
        return api!!
    }

    interface Api {
        @GET
        fun pageSync(@Url url: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>

        /**
         * Unlike pageSync, this method has no default Referer, so the caller must pass one.
         */
        @GET
        fun pageRx(@Url url: String, @Header("Referer") referer: String): Observable<ResponseBody>

        @GET("/search.html")
        fun search(@Query("keyword") keyword: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>
    }
}
