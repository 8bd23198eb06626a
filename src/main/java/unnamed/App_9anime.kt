package unnamed

import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import xyz.gl.goanime.api.AnimeSource

/**
 * Client of the APP_9ANIME site, used by App_9animeLoader: a JSON API whose calls carry the two
 * configured keys.
 */
object App_9anime {
    val baseUrl: String = AnimeSource.APP_9ANIME.getUrl()
    private var api: Api? = null

    @get:Synchronized
    val instance: Api
        get() = api ?: Retrofit.Builder().baseUrl(baseUrl)
            .client(OkHttpClient.Builder().addInterceptor(HeaderInterceptor(baseUrl)).build())
            .addConverterFactory(JsonConverterFactory.create())
            .build().create(Api::class.java).also { api = it }

    interface Api {
        /** {"posters": [...]} */
        @GET("/api/search")
        fun search(@Query("keyword") keyword: String, @Query("key1") key1: String, @Query("key2") key2: String): Call<JSONObject>

        /** The seasons of a serie: [{"episodes": [...]}] */
        @GET("/api/episodes/{id}")
        fun episodes(@Path("id") id: String, @Query("key1") key1: String, @Query("key2") key2: String): Call<JSONArray>
    }
}
