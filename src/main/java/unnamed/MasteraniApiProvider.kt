/*
 * Creates a single Retrofit service for a source's base URL on the first call and hands back the
 * cached instance afterwards. Requests pass through two interceptors built from the base URL and
 * then a logging interceptor that logs nothing. The raw ResponseBody calls can also be adapted to
 * RxJava2 types.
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

object MasteraniApiProvider {
    private var api: MasteraniApi? = null
    val baseUrl = AnimeSource.MASTERANI.getUrl()

    interface MasteraniApi {
        @GET
        fun getPage(
            @Url url: String,
            @Header("Referer") referer: String = baseUrl
        ): Call<ResponseBody>

        // Sends the term as the q query parameter to the /search path under the base URL, and
        // Retrofit URL-encodes it.
        @GET("/search")
        fun search(
            @Query("q") query: String,
            @Header("Referer") referer: String = baseUrl
        ): Call<ResponseBody>
    }

    /**
     * Synchronized on the object so concurrent first callers share one service. Nothing here
     * rebuilds or clears the cached instance.
     */
    @Synchronized
    fun getApi(): MasteraniApi {
        return api ?: run {
            val clientBuilder = OkHttpClient.Builder()
            clientBuilder.addInterceptor(RefererInterceptor(baseUrl, false))
            clientBuilder.addInterceptor(HeaderInterceptor(baseUrl))

            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.NONE
            clientBuilder.addInterceptor(interceptor)

            Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(clientBuilder.build())
                .build()
                .create(MasteraniApi::class.java)
                .also { api = it }
        }
    }
}
