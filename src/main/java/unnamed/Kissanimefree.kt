/*
 * Declares the Retrofit calls for one site: page loads by URL, a keyword search and the
 * episode-list loader, all resolved against baseUrl.
 */
package unnamed

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.Url
import xyz.gl.goanime.api.AnimeSource

/**
 * Kissanimefree's pages; an anime's episode list is loaded by its id-info and id-episode.
 */
object Kissanimefree {
    val baseUrl: String = AnimeSource.KISSANIMEFREE.getUrl()
    /**
     * lazy builds the client on first access only, synchronized by default, so all callers share
     * one instance.
     */
    val instance: Api by lazy { siteApi(baseUrl, Api::class.java) }

    interface Api {
        @GET
        fun pageSync(@Url url: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>

        @GET("/search")
        fun search(@Query("keyword") keyword: String, @Header("Referer") referer: String = baseUrl): Call<ResponseBody>

        /**
         * Here referer has no default, so every caller must pass one.
         */
        @GET("/load-list-episode")
        fun loadEpisodes(
            @Query("id-info") idInfo: String,
            @Query("id-episode") idEpisode: String,
            @Header("Referer") referer: String
        ): Call<ResponseBody>
    }
}
