/*
 * Builds a Retrofit client once, on demand, for a form-encoded POST that returns a list of src/res
 * link pairs. getApi is synchronized, so concurrent callers share one instance. The OkHttp client
 * behind it adds Referer and header interceptors for the same host, then a logging interceptor set
 * to NONE.
 */
package unnamed

import com.google.gson.annotations.SerializedName

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

object UtsClient {
    /**
     * Gson fills file from the JSON field src and res from res.
     */
    data class UtsLink(
            @SerializedName("src")
            val file: String,
            @SerializedName("res")
            val res: String
    )

    interface UtsApi {

        @FormUrlEncoded
        @Headers(
                "User-Agent: okhttp/3.9.0",
                "Content-Type: application/x-www-form-urlencoded; charset=utf-8"
        )
        @POST("/utb")
        fun fetchLinks(
                @Field("data") data: String
        ): Call<List<UtsLink>>
    }

    private var api: UtsApi? = null

    @Synchronized
    fun getApi(): UtsApi {
        if (api == null) {
            val okHttpClientBuilder = OkHttpClient.Builder()
            okHttpClientBuilder.addInterceptor(RefererInterceptor("http://utb.example"))
            okHttpClientBuilder.addInterceptor(HeaderInterceptor("http://utb.example"))

            val logging = HttpLoggingInterceptor()
            // Level NONE keeps the interceptor in the chain but logs nothing.
            logging.level = HttpLoggingInterceptor.Level.NONE
            okHttpClientBuilder.addInterceptor(logging)

            val okHttpClient = okHttpClientBuilder.build()
            val retrofit = Retrofit.Builder()
                    .baseUrl("http://utb.example")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build()
            api = retrofit.create(UtsApi::class.java)
        }

        // The value is non-null here because the branch above assigns api whenever it was null.
        return api!!
    }
}
