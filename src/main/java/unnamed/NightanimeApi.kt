/*
 * Holds one lazily built Retrofit client for the NIGHTANIME site, whose requests pass through
 * referer and header interceptors built from its base URL. Search is a Livewire POST that needs a
 * CSRF token from the caller, and pageSync fetches any URL. Both send baseUrl as the Referer
 * unless given another.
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

object NightanimeApi {
    val baseUrl: String = AnimeSource.NIGHTANIME.getUrl()
    private var api: Api? = null

    /**
     * Synchronized so that only one client is built even if first calls race; later calls reuse
     * it.
     */
    @Synchronized
    fun getApi(): Api {
        if (api == null) {
            val clientBuilder = OkHttpClient.Builder()
            clientBuilder.addInterceptor(RefererInterceptor(baseUrl))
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
        /**
         * The fixed headers mark the call as a Livewire JSON message. Origin also defaults to
         * baseUrl, and the caller supplies the body and the token.
         */
        @Headers("x-livewire: true", "content-type: application/json")
        @POST("/livewire/message/partials.header")
        fun search(@Body body: RequestBody, @Header("x-csrf-token") csrfToken: String, @Header("Referer") referer: String = baseUrl, @Header("Origin") origin: String = baseUrl): Call<ResponseBody>

        @GET
        fun pageSync(@Url url: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>
    }
}
