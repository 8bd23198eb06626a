package unnamed

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import xyz.gl.goanime.api.AnimeSource

/**
 * Client of the ANIMEFRENZY site, used by AnimefrenzyLoader. Both calls answer JSON
 * ({"data": ...}) and carry the configured token.
 */
object AnimefrenzyApi {
    private var api: Api? = null

    /** The site's address; the loader builds its player links on it. */
    fun domain(): String = AnimeSource.ANIMEFRENZY.getUrl()

    @Synchronized
    fun instance(): Api = api ?: Retrofit.Builder().baseUrl(domain())
        .client(OkHttpClient.Builder().addInterceptor(RefererInterceptor(domain(), false)).addInterceptor(HeaderInterceptor(domain())).build())
        .build().create(Api::class.java).also { api = it }

    interface Api {
        @GET("/api/anime/search")
        fun search(@Query("keyword") keyword: String, @Query("token") token: String): Call<ResponseBody>

        @GET("/api/anime/{slug}")
        fun detail(@Path("slug") slug: String, @Query("token") token: String): Call<ResponseBody>
    }
}
