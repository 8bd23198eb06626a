/*
 * Lazily creates one shared Retrofit service for the BestDubbedAnime base URL and returns it
 * through api. Each request passes through a RefererInterceptor and a HeaderInterceptor built from
 * baseUrl, and then through a logging interceptor that is set to log nothing. All endpoints return
 * a raw ResponseBody because no converter factory is registered, so callers parse the HTML or JSON
 * text themselves. The search and JSON endpoints take a caller-supplied time value that is sent as
 * the "_" query parameter.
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

object BestDubbedAnimeApi {

    /**
     * Cached service. It stays null until the synchronized getter first runs.
     */
    private var apiService: Api? = null
    val baseUrl: String = AnimeSource.BESTDUBBEDANIME.getUrl()

    interface Api {
        // When a Kotlin caller omits referer, baseUrl is sent as the Referer header.
        @GET
        fun pageSync(
                @Url url: String,
                @Header("Referer") referer: String = baseUrl,
        ): Call<ResponseBody>

        // The page and limit parameters are fixed in the path, and s and _ are appended after
        // them.
        @GET("/xz/searchgrid.php?p=1&limit=12")
        fun search(
                @Query("s") keyword: String,
                @Query("_") time: Long,
                @Header("Referer") referer: String = baseUrl
        ): Call<ResponseBody>

        // Returns the JSON as plain text, so the caller has to parse it. The same holds for the
        // two endpoints below.
        @GET("/movies/jsonMovie.php")
        fun fetchMovieJson(
                @Query("slug") id: String,
                @Query("_") time: Long,
                @Header("Referer") referer: String,
        ): Call<ResponseBody>

        @GET("/xz/v3/jsonEpi.php")
        fun fetchEpisodeJson(
                @Query("slug") id: String,
                @Query("_") time: Long,
                @Header("Referer") referer: String,
        ): Call<ResponseBody>

        @GET("/xz/api/playeri.php")
        fun fetchPlayerJson(
                @Query("url") id: String,
                @Query("_") time: Long,
                @Header("Referer") referer: String,
        ): Call<ResponseBody>
    }

    /**
     * Synchronized so that concurrent first reads build only one client.
     */
    @get:Synchronized
    val api: Api
        get() {
            if (apiService == null) {
                val httpClient = OkHttpClient.Builder()
                // Interceptors run in the order they are added, so these two change the request
                // before the logging interceptor sees it.
                httpClient.addInterceptor(RefererInterceptor(baseUrl, true))
                httpClient.addInterceptor(HeaderInterceptor(baseUrl))
                // add logging as last interceptor
                val logging = HttpLoggingInterceptor()
                // Level NONE keeps the interceptor in the chain but makes it write nothing.
                logging.level = HttpLoggingInterceptor.Level.NONE
                httpClient.addInterceptor(logging)
                val retrofit = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(httpClient.build())
                        .build()
                apiService = retrofit.create(Api::class.java)
            }
            // Non-null, because the block above assigned it if it was missing.
            return apiService!!
        }
}
