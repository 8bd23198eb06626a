/*
 * Lazily builds one Retrofit service for a source's base URL and returns that same instance on
 * every later call. The OkHttp client runs two interceptors configured with the base URL, then a
 * logging interceptor set to NONE. The service registers an RxJava2 call adapter, and its
 * endpoints return raw ResponseBody calls.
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
import retrofit2.http.Url
import xyz.gl.goanime.api.AnimeSource

object CrunchyrollApiProvider {
    private var api: CrunchyrollApi? = null
    val baseUrl = AnimeSource.CRUNCHYROLL.getUrl()

    interface CrunchyrollApi {
        // The default Referer here is the base URL with a trailing slash, while getPage defaults
        // to the bare base URL.
        @GET("/ajax/?req=RpcApiSearch_GetSearchCandidates")
        fun getSearchCandidates(@Header("Referer") referer: String = "$baseUrl/"): Call<ResponseBody>

        @GET
        fun getPage(
            @Url url: String,
            @Header("Referer") referer: String = baseUrl
        ): Call<ResponseBody>
    }

    /**
     * Synchronized so that concurrent first callers build only one service. api stays null if
     * building throws.
     */
    @Synchronized
    fun getApi(): CrunchyrollApi {
        return api ?: run {
            val clientBuilder = OkHttpClient.Builder()
            clientBuilder.addInterceptor(RefererInterceptor(baseUrl, false, false))
            clientBuilder.addInterceptor(HeaderInterceptor(baseUrl))

            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.NONE
            clientBuilder.addInterceptor(interceptor)

            Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(clientBuilder.build())
                .build()
                .create(CrunchyrollApi::class.java)
                .also { api = it }
        }
    }
}
