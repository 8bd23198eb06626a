/*
 * Holds one lazily built Retrofit service for the site that `AnimeSource.SITE_9ANIME` names. It
 * offers a raw page fetch by absolute URL and a keyword search on the site's AJAX endpoint.
 * `getService` builds the client once, under a lock, and returns the cached instance after that.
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

object NineAnimeApi {
    /**
     * Evaluated once at object initialization; it is used as the Retrofit base URL and as the
     * default Referer.
     */
    val BASE_URL: String = AnimeSource.SITE_9ANIME.getUrl()

    interface Api {
        @GET
        fun pageSync(
            @Url url: String,
            @Header("Referer") referer: String = BASE_URL
        ): Call<ResponseBody>

        // Sends the search text as the `keyword` query parameter; when the caller gives no
        // Referer, `BASE_URL` is sent.
        @GET("/ajax/anime/search")
        fun search(
            @Query("keyword") keyword: String,
            @Header("Referer") referer: String = BASE_URL
        ): Call<ResponseBody>
    }

    private var api: Api? = null

    /**
     * The lock keeps concurrent first calls from building two clients.
     */
    @Synchronized
    fun getService(): Api {
        if (api == null) {
            val httpClient = OkHttpClient.Builder()

            // Add custom headers
            httpClient.addInterceptor(RefererInterceptor(BASE_URL, defaultHeader = false))
            // Interceptors run in the order they are added, so this one runs after the Referer
            // interceptor.
            httpClient.addInterceptor(HeaderInterceptor(BASE_URL))

            // Add logging interceptor
            val interceptor = HttpLoggingInterceptor()
            // Level `NONE` keeps the logger in the chain but silent.
            interceptor.level = HttpLoggingInterceptor.Level.NONE
            httpClient.addInterceptor(interceptor)

            // Build Retrofit instance
            api = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient.build())
                .build()
                .create(Api::class.java)
        }

        return api!!
    }
}
