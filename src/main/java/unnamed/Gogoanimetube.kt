package unnamed

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url
import xyz.gl.goanime.api.AnimeSource

/**
 * Client of the GOGOANIME2 site, used by Gogoanime2Loader: pages are read as raw bodies, the
 * player call answers JSON.
 */
object Gogoanimetube {
    val baseUrl: String = AnimeSource.GOGOANIME2.getUrl()
    private var api: Api? = null

    @get:Synchronized
    val instance: Api
        get() = api ?: Retrofit.Builder().baseUrl(baseUrl)
            .client(OkHttpClient.Builder().addInterceptor(RefererInterceptor(baseUrl, false)).addInterceptor(HeaderInterceptor(baseUrl)).build())
            .addConverterFactory(JsonConverterFactory.create())
            .build().create(Api::class.java).also { api = it }

    interface Api {
        /** The caller already joins the words with "+", so the keyword goes out as it is. */
        @GET("/search.html")
        fun search(@Query("keyword", encoded = true) keyword: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>

        @GET
        fun detail(@Url url: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>

        @GET
        fun watchPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>

        /** The server [sv] of an episode [ep]; answers {"value": "<iframe ...>"}. */
        @FormUrlEncoded
        @POST("/ajax/anime/load_episodes_v2")
        fun player(@Query("s") sv: String, @Field("episode_id") ep: String, @Field("ctk") ctk: String): Call<JSONObject>
    }
}
