/*
 * Lazily builds one shared Retrofit API whose single GET /json/ call returns the Gson-parsed
 * response as a JsonObject wrapped in an RxJava Observable. getApi is synchronized, so concurrent
 * first calls create only one instance, and every later call reuses it.
 */
package unnamed

import com.google.gson.JsonObject

import io.reactivex.Observable

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

@Suppress("MemberVisibilityCanBePrivate", "FunctionName")
object IpApiService {
    private lateinit var api: Api

    @Synchronized
    fun getApi(): Api {

        // The base URL is read from AppSettings only on first creation, so a setting changed
        // afterwards has no effect on the cached API.
        if (!::api.isInitialized) {
            val client = OkHttpClient.Builder()
            val loggingInterceptor = HttpLoggingInterceptor()
            // The logging interceptor is attached with level NONE, so it records nothing.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            client.addInterceptor(loggingInterceptor)

            api =
                Retrofit.Builder()
                    .baseUrl(AppSettings.getString("ip_api_url", "http://ip-api.com"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client.build())
                    .build()
                    .create(Api::class.java)
        }
        return api
    }

    interface Api {

        @GET("/json/")
        fun fetchInfo(): Observable<JsonObject>
    }
}
