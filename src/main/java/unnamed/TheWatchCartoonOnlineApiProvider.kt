/*
 * Lazily creates and caches one Retrofit service for a source's base URL. The service offers plain
 * page fetches, a form-style POST search and XMLHttpRequest-flagged page fetches. The OkHttp
 * client applies two interceptors built from the base URL before a logging interceptor set to
 * NONE. Callers receive raw ResponseBody calls, and an RxJava2 call adapter is also registered.
 */
package unnamed

import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url
import xyz.gl.goanime.api.AnimeSource

object TheWatchCartoonOnlineApiProvider {
    private var api: TheWatchCartoonOnlineApi? = null
    val baseUrl = AnimeSource.THEWATCHCARTOONONLINE.getUrl()

    interface TheWatchCartoonOnlineApi {
        @GET
        fun getPage(
            @Url url: String,
            @Header("Referer") referer: String = baseUrl
        ): Call<ResponseBody>

        // Posts the given body unchanged to /search, so its content type comes from the
        // RequestBody the caller builds.
        @POST("/search")
        fun postSearch(
            @Body requestBody: RequestBody,
            @Header("Referer") referer: String = baseUrl
        ): Call<ResponseBody>

        // The fixed X-Requested-With header marks each request as an XMLHttpRequest. The Referer
        // has no default, so every caller must pass the page the request comes from.
        @GET
        @Headers("X-Requested-With: XMLHttpRequest")
        fun getPageAjax(
            @Url url: String,
            @Header("Referer") referer: String
        ): Call<ResponseBody>
    }

    /**
     * Synchronized so the first concurrent callers end up with a single shared service.
     */
    @Synchronized
    fun getApi(): TheWatchCartoonOnlineApi {
        return api ?: run {
            val clientBuilder = OkHttpClient.Builder()
            clientBuilder.addInterceptor(RefererInterceptor(baseUrl))
            clientBuilder.addInterceptor(HeaderInterceptor(baseUrl))

            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.NONE
            clientBuilder.addInterceptor(interceptor)

            Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(clientBuilder.build())
                .build()
                .create(TheWatchCartoonOnlineApi::class.java)
                .also { api = it }
        }
    }
}
