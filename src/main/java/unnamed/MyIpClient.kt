/*
 * Provides a lazily built Retrofit client with a single call. The call fetches the root path and
 * parses the body as a Gson JsonObject, delivered as an RxJava Observable.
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

object MyIpClient {

    interface MyIpApi {

        @GET("/")
        fun getIp(): Observable<JsonObject>

    }

    private lateinit var api: MyIpApi

    @Synchronized
    fun getApi(): MyIpApi {
        if (!::api.isInitialized) {
            val okHttp = OkHttpClient.Builder()
            okHttp.addInterceptor(HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.NONE
            })
            // The base URL comes from the myip_url setting and is read once, on first use. Later
            // changes to that setting do not affect the cached client.
            api = Retrofit.Builder()
                .baseUrl(AppSettings.getString("myip_url", "https://api.myip.com"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(
                    RxJava2CallAdapterFactory.create()
                )
                .client(okHttp.build())
                .build()
                .create(MyIpApi::class.java)
        }
        return api
    }

}
