/*
 * Connects the 9anime app API to the AnimeLoader contract, signing every call with two keys taken
 * from a Base64-encoded JSON config. Search results for movies arrive with their mp4 sources
 * already turned into episodes. Series start with an empty list and are filled by
 * loadListEpisodeSync, which fetches them by anime id. In every Episode built here, the id holds
 * the direct video URL and resolution holds the quality digits. loadLinkPlaySync emits those two
 * values as the link without any further request. Errors during search or episode fetch are
 * logged, and the lists built before the failure are returned.
 */
package xyz.gl.goanime.api.app_9anime

import android.util.Base64

import org.json.JSONArray
import org.json.JSONObject

import unnamed.AnimeLoader
import unnamed.AppConfig
import unnamed.App_9anime
import io.reactivex.Emitter
import unnamed.findGroupOrDefault
import unnamed.logException

import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

class App_9animeLoader : AnimeLoader() {

    /**
     * Decoded and parsed only once, on first access through key1 or key2. Both accesses happen
     * inside the try blocks of searchSync and loadListEpisodeSync, so a bad config is logged
     * there.
     */
    private val config by lazy {
        JSONObject(String(Base64.decode(AppConfig.getString("config_9anime", ""), Base64.DEFAULT)))
    }
    private val key1 by lazy { config.getString("key1") }
    private val key2 by lazy { config.getString("key2") }

    override fun searchSync(keyword: String): List<Anime> {
        val result = arrayListOf<Anime>()
        try {
            val posters = App_9anime.instance
                .search(keyword, key1, key2).execute().body()!!.getJSONArray("posters")
            for (i in 0 until posters.length()) {
                val poster = posters.getJSONObject(i)
                val id = poster.getString("id")
                val name = poster.getString("title")
                val year = poster.getString("year")
                val isTvSeries = poster.getString("type") == "serie"

                val episodes = ArrayList<Episode>()
                // Only non-series posters have their sources read here. A series keeps an empty
                // list until loadListEpisodeSync fetches its episodes.
                if (!isTvSeries)
                    for (j in 0 until poster.getJSONArray("sources").length()) {
                        val link =
                            poster.getJSONArray("sources").getJSONObject(j).getString("url")
                        // Sources whose URL does not end in "mp4" are dropped, so a movie with no
                        // mp4 source ends up with no episodes.
                        if (link.endsWith("mp4")) {
                            // For example, ".../film_480p.mp4" gives "480", and a URL without a
                            // listed quality falls back to "720".
                            val type = link.findGroupOrDefault("(240|360|480|720|1080)p", 1, "720")
                            episodes.add(
                                Episode(
                                    link,
                                    "",
                                    resolution = type
                                )
                            )
                        }
                    }
                result.add(
                    Anime(
                        id,
                        name,
                        "",
                        !isTvSeries,
                        "",
                        year = year,
                        episodes = episodes,
                        animeSource = getAnimeSource()
                    )
                )
            }
        } catch (e: Exception) {
            logException(e)
        }
        return result
    }

    override fun loadListEpisodeSync(anime: Anime, baseUrl: String?): List<Episode> {
        return anime.let {
            // When isCollectionEpisodes is set, the list already stored on the anime is returned
            // and no request is made.
            if (it.isCollectionEpisodes)
                it.episodes
            else {
                val animeEpisodes = ArrayList<Episode>()
                try {
                    val body: JSONArray =
                        App_9anime.instance
                            .episodes(anime.id, key1, key2)
                            .execute()
                            .body()!!
                    // All seasons are flattened into one list. Episode numbers come from titles,
                    // so two seasons that each have "Episode 1" produce entries with the same
                    // number.
                    for (i in 0 until body.length()) {
                        val season = body.getJSONObject(i);
                        val episodesArr = season.getJSONArray("episodes")
                        for (i in 0 until episodesArr.length()) {
                            val epObj = episodesArr.getJSONObject(i)
                            val name = epObj.getString("title")
                            // A title such as "Episode 12 - Start" gives "12". A title without
                            // that pattern gets the helper's default value.
                            val epReg = name.findGroupOrDefault("Episode\\s(\\d+)", 1)
                            val sourcesArr = epObj.getJSONArray("sources")
                            for (j in 0 until sourcesArr.length()) {
                                val srcObj = sourcesArr.getJSONObject(j)
                                val src = srcObj.getString("url")
                                if (src.endsWith("mp4")) {
                                    val res =
                                        src.findGroupOrDefault("(240|360|480|720|1080)p", 1, "720")
                                    animeEpisodes.add(
                                        Episode(
                                            src,
                                            epReg,
                                            resolution = res
                                        )
                                    )
                                }
                            }
                        }
                    }

                } catch (e: Exception) {
                    logException(e)
                }
                // Holds only the episodes collected before any exception, or nothing if the first
                // request failed.
                animeEpisodes
            }
        }
    }


    /**
     * Nothing to fetch here, because search and the episode list already carry all the data this
     * source provides.
     */
    override fun loadDetail(anime: Anime): Anime = anime


    override fun loadLinkPlaySync(
        episode: Episode,
        anime: Anime,
        emitter: Emitter<List<LinkPlay>>
    ) {
        // Emits a single link without any request. The quality is parsed from resolution, which
        // both producers in this class fill with a regex match or "720".
        emitter.onNext(
            listOf(
                LinkPlay(
                    url = episode.id,
                    name = "[${getAnimeSource().getAnimeSourceCode()}][DR]",
                    quality = episode.resolution!!.toInt()
                )
            )
        )
    }

    override fun getAnimeSource(): AnimeSource {
        return AnimeSource.APP_9ANIME
    }

}
