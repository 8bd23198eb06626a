/*
 * Holds one lazily built Retrofit service for the anime site whose URL comes from
 * `AnimeSource.ANIME8`. Every endpoint returns a raw `Call<ResponseBody>`, so callers run it
 * themselves and parse the body. The endpoints cover page fetch, search, movie detail and episode
 * loading. `getService` creates the OkHttp client on first use, with the site's Referer and header
 * interceptors plus a logging interceptor. Later calls reuse that same instance.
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
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import xyz.gl.goanime.api.AnimeSource

object Anime8Api {
    /**
     * Read once when the object initializes; it serves both as the Retrofit base URL and as the
     * default Referer argument.
     */
    val BASE_URL: String = AnimeSource.ANIME8.getUrl()

    interface Api {
        // When a Kotlin caller omits `referer`, the interface's default supplies `BASE_URL` before
        // the proxy sends the request.
        @GET
        fun fetchPage(
            @Url url: String,
            @Header("Referer") referer: String = BASE_URL
        ): Call<ResponseBody>

        @GET("/Search/")
        fun search(
            @Query("s") query: String,
            @Header("Referer") referer: String = BASE_URL
        ): Call<ResponseBody>

        // `v=1` is fixed in the path template, so only `movie_id` changes between calls.
        @GET("/ajax/movie_load_info/{movie_id}?v=1")
        fun movieDetail(
            @Path("movie_id") movieId: String,
            @Header("Referer") referer: String = BASE_URL
        ): Call<ResponseBody>

        /**
         * The form body is the POST payload, the header comes from referer,
         * and s goes in the query string.
         */
        @POST("/ajax/anime/load_episodes_v2")
        fun loadEpisodes(
            @Body form: RequestBody,
            @Query("s") episodeId: String,
            @Header("Referer") referer: String
        ): Call<ResponseBody>
    }

    private var api: Api? = null

    /**
     * Synchronized so that two threads calling this first at the same moment cannot each build a
     * separate client.
     */
    @Synchronized
    fun getService(): Api {
        if (api == null) {
            val httpClient = OkHttpClient.Builder()

            // Add custom headers
            httpClient.addInterceptor(RefererInterceptor(BASE_URL, UrlHelper.toRefererWithPath(BASE_URL)))
            // OkHttp runs application interceptors in the order they are added, so the logging
            // interceptor sees the request after both header interceptors have changed it.
            httpClient.addInterceptor(HeaderInterceptor(BASE_URL))

            // Add logging interceptor
            val interceptor = HttpLoggingInterceptor()
            // With level `NONE` the interceptor stays in the chain but writes nothing.
            interceptor.level = HttpLoggingInterceptor.Level.NONE
            httpClient.addInterceptor(interceptor)

            // Build Retrofit instance
            api = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient.build())
                .build()
                .create(Api::class.java)
        }

        // Never null here, because the block above assigns `api` whenever it was null.
        return api!!
    }
}
