/*
 * Builds one Retrofit client for the AniList GraphQL endpoint, which posts a JSONObject and gets a
 * JSONObject back.
 */
package unnamed

import java.lang.reflect.Type
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import xyz.gl.goanime.api.AnimeSource

/**
 * The AniList GraphQL endpoint (the ANILIST source's URL): a query and its variables go in, the
 * JSON answer comes back.
 */
object ApiClient {
    val baseUrl: String = AnimeSource.ANILIST.getUrl()
    private var api: Api? = null

    /**
     * Synchronized, so threads that race on the first call still build only one client; later
     * calls return it.
     */
    @Synchronized
    fun getApi(): Api {
        if (api == null) {
            val clientBuilder = OkHttpClient.Builder()
            clientBuilder.addInterceptor(HeaderInterceptor(baseUrl))
            val loggingInterceptor = HttpLoggingInterceptor()
            // Level NONE means the interceptor logs nothing.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            clientBuilder.addInterceptor(loggingInterceptor)

            // Retrofit asks converter factories in the order added, so JsonBodyFactory serialises
            // JSONObject bodies before JsonConverterFactory is consulted.
            api = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JsonBodyFactory)
                .addConverterFactory(JsonConverterFactory.create())
                .client(clientBuilder.build())
                .build()
                .create(Api::class.java)
        }
        return api!!
    }

    /** Sends a JSONObject body as JSON text. */
    private object JsonBodyFactory : Converter.Factory() {
        /**
         * Returning null for any other type tells Retrofit to try the next factory.
         */
        override fun requestBodyConverter(type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? =
            if (type == JSONObject::class.java) Converter<JSONObject, RequestBody> { it.toString().toRequestBody("application/json".toMediaType()) } else null
    }

    interface Api {
        /**
         * Posts to the root of baseUrl; the body carries the query and its variables.
         */
        @POST("/")
        fun query(@Body query: JSONObject): Call<JSONObject>
    }
}
