/*
 * Builds one Retrofit service, on first access, against the URL that AnimeSource.ANIME7 reports,
 * and hands it out through api. Api declares three GET calls: a page fetch with a Referer, a
 * keyword search whose body is converted to JSONObject, and a paged episode-list load. Later reads
 * reuse the service cached in apiService.
 */
package unnamed

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query
import retrofit2.http.Url
import xyz.gl.goanime.api.AnimeSource

object Anime7Api {

    /**
     * Null until the first read of api, and assigned only inside the synchronized getter.
     */
    private var apiService: Api? = null

    /**
     * Read once when the object initialises. Every relative path in Api resolves against it.
     */
    val baseUrl: String = AnimeSource.ANIME7.getUrl()

    interface Api {
        // @Url replaces the base URL, so url may be absolute or relative to baseUrl.
        @GET
        fun fetchPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>

        // The JSONObject return type works only because JsonConverterFactory is registered on the
        // Retrofit builder.
        @Headers("X-Requested-With: XMLHttpRequest")
        @GET
        fun searchJson(
            @Url url: String,
            @Query("keyword") keyword: String,
            @Query("nonce") nonce: String
        ): Call<JSONObject>

        // The path already carries an empty ide parameter, and Retrofit appends pstart and id
        // after it.
        @GET("/load-list-episode/?ide=")
        fun loadEpisodeList(
            @Query("pstart") pstart: Int,
            @Query("id") id: String,
            @Header("Referer") referer: String
        ): Call<ResponseBody>
    }

    /**
     * Synchronized so that two threads reading api at once cannot both build a client.
     */
    @get:Synchronized
    val api: Api
        get() {
            if (apiService == null) {
                val httpClient = OkHttpClient.Builder() // add logging as last interceptor
                val logging = HttpLoggingInterceptor()
                logging.level = HttpLoggingInterceptor.Level.NONE
                httpClient.addInterceptor(logging)
                // The JSON converter registered here is what lets searchJson return a JSONObject.
                val retrofit = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(JsonConverterFactory.create())
                        .client(httpClient.build())
                        .build()
                apiService = retrofit.create(Api::class.java)
            }
            // Non-null here, because the branch above assigned it whenever it was null.
            return apiService!!
        }
}
