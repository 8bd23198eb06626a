/*
 * Builds and caches one Retrofit service for an anime source whose base URL comes from
 * AnimeSource. getApi creates the service lazily under the object's lock, so callers that race on
 * first use still get a single instance, and later calls reuse it. Both endpoints send a Referer
 * header that defaults to the base URL, and search also marks its request as an XMLHttpRequest.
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
import retrofit2.http.Headers
import retrofit2.http.Query
import retrofit2.http.Url
import xyz.gl.goanime.api.AnimeSource

object CrunchyrollClient {
    interface CrunchyrollService {
        @GET("/search")
        @Headers("X-Requested-With: XMLHttpRequest")
        fun search(
            @Query("keyword") keyword: String,
            @Header("Referer") referer: String = CrunchyrollClient.getBaseUrl()
        ): Call<ResponseBody>

        @GET
        fun page(
            @Url url: String,
            @Header("Referer") referer: String = CrunchyrollClient.getBaseUrl()
        ): Call<ResponseBody>
    }

    /**
     * Public and mutable: setting it to null makes the next getApi call build a new client.
     */
    var cachedApi: CrunchyrollService? = null

    @JvmField
    val BASE_URL = AnimeSource.CRUNCHYROLLFREE.getUrl()

    fun getBaseUrl() = BASE_URL

    @Synchronized
    fun getApi(): CrunchyrollService {
        if (cachedApi == null) {
            val client = OkHttpClient.Builder()
            val loggingInterceptor = HttpLoggingInterceptor()
            // At level NONE the interceptor stays attached but logs nothing; raising the level
            // turns on traffic logging.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            client.addInterceptor(loggingInterceptor)
            cachedApi = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .client(client.build())
                .build().create(CrunchyrollService::class.java)
        }
        return cachedApi!!
    }
}
