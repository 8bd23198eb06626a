/*
 * Provides a lazily built Retrofit API for raw page fetches and searches against the host URL from
 * AnimeSource.WCOSTREAM. Each call returns an undecoded ResponseBody, and each method's Referer
 * header defaults to that same host URL. getApi builds the client on its first call, under a lock,
 * and reuses it afterwards.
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
import retrofit2.http.POST
import retrofit2.http.Url

import xyz.gl.goanime.api.AnimeSource

object WcoStreamClient {
    /**
     * Read once when the object initializes, and both getUrl and getApi use this value.
     */
    @JvmField
    val url = AnimeSource.WCOSTREAM.getUrl()

    interface WcoStreamApi {

        /**
         * GET [url] marked as an XMLHttpRequest, with [referer] as the Referer header.
         *
         * @return the raw response body
         */
        @GET
        fun pageSyncXrequest(
                @Url url: String,
                @Header("Referer") referer: String = getUrl(),
                @Header("x-requested-with") xHeader: String = "XMLHttpRequest"
        ): Call<ResponseBody>

        /**
         * GET [url] with [referer] as the Referer header.
         *
         * @return the raw response body
         */
        @GET
        fun pageSync(
                @Url url: String,
                @Header("Referer") referer: String = getUrl()
        ): Call<ResponseBody>

        /**
         * POST [requestBody] to /search with [referer] as the Referer header.
         *
         * @return the raw response body
         */
        @POST("/search")
        fun search(
                @Body requestBody: RequestBody,
                @Header("Referer") referer: String = getUrl()
        ): Call<ResponseBody>

    }

    private var api: WcoStreamApi? = null

    fun getUrl(): String {
        return url
    }

    @Synchronized
    fun getApi(): WcoStreamApi {

        if (api == null) {
            // The same host serves as the base URL and as the target for the interceptors, so
            // relative paths such as /search resolve against it.
            val hostUrl: String = getUrl()

            val okHttpClientBuilder = OkHttpClient.Builder()
            okHttpClientBuilder.addInterceptor(RefererInterceptor(hostUrl, false))
            okHttpClientBuilder.addInterceptor(HeaderInterceptor(hostUrl))

            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.NONE
            okHttpClientBuilder.addInterceptor(logging)

            // No converter factory is registered, so the interface uses only ResponseBody for
            // results and RequestBody for the search body.
            api = Retrofit.Builder()
                    .baseUrl(hostUrl)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(okHttpClientBuilder.build())
                    .build()
                    .create(WcoStreamApi::class.java)
        }


        return api!!
    }
}
