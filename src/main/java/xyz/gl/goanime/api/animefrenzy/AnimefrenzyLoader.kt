/*
 * Connects the Animefrenzy API to the AnimeLoader contract, sending the lazily read token with
 * every request. searchSync returns light Anime records that keep the slug. loadDetail uses that
 * slug to fill in the year, the movie flag and a flat list with one Episode per video.
 * loadListEpisodeSync only hands back that stored list, so loadDetail must run first, and
 * loadLinkPlaySync needs the episode slug that loadDetail stores in resolution. Each method
 * catches exceptions and logs them, then returns or emits whatever it had built so far.
 */
package xyz.gl.goanime.api.animefrenzy

import java.util.ArrayList

import org.json.JSONObject

import unnamed.AnimeLoader
import unnamed.AnimefrenzyApi
import unnamed.AppConfig
import io.reactivex.Emitter
import unnamed.extractDomainCode
import unnamed.logException

import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

class AnimefrenzyLoader : AnimeLoader() {

    /**
     * Read from AppConfig once, on first use, under a key built from the lowercased source name,
     * so every later request on this instance reuses the same value.
     */
    private val token: String by lazy {
        AppConfig.getString("${getAnimeSource().name.lowercase()}_cf", "ANIMEFRENZY_TOKEN_PLACEHOLDER")
    }

    override fun loadListEpisodeSync(anime: Anime, baseUrl: String?): List<Episode> = anime.episodes

    override fun searchSync(keyword: String): List<Anime> {
        val result = ArrayList<Anime>()
        try {
            val json = AnimefrenzyApi.instance().search(keyword.lowercase(), token).execute().body()!!.string()

            val array = JSONObject(json).getJSONArray("data")
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                val id = obj.getString("_id")
                // The greedy match strips everything from the first "(" to the last ")", so
                // "Naruto (TV)" becomes "Naruto" and "A (x) B (y)" becomes "A".
                val name = obj.getString("canonicalTitle").replace(Regex("\\(.+\\)"), "").trim()
                val slug = obj.getString("slug")
                result.add(Anime(id, name, "", false, "", slug = slug, animeSource = getAnimeSource()))
            }

        } catch (e: Exception) {
            logException(e)
        }
        return result
    }

    override fun loadDetail(anime: Anime): Anime {
        try {
            val json =
                AnimefrenzyApi.instance().detail(anime.slug!!, token).execute().body()!!.string()
            val data = JSONObject(json).getJSONObject("data")
            anime.year = data.getString("year")
            anime.isMovie = data.getString("type") == "movie"
            val episodes = ArrayList<Episode>()
            // One Episode is created per video, not per episode, so an episode with three videos
            // gives three entries that share its episode_number. The episode slug is kept in
            // resolution for building the playback URL later.
            for (i in 0 until data.getJSONArray("episodes").length()) {
                val episode = data.getJSONArray("episodes").getJSONObject(i)
                val urlEs = episode.getString("slug")
                val codeEp = episode.getString("episode_number")
                for (j in 0 until episode.getJSONArray("videos").length()) {
                    val video = episode.getJSONArray("videos").getJSONObject(j)
                    val code = video.getString("video_id")
                    val name = video.getString("host")
                    episodes.add(
                        Episode(
                            code,
                            codeEp,
                            name,
                            resolution = urlEs
                        )
                    )
                }
            }
            // The list is replaced only after the whole parse succeeds, but year and isMovie may
            // already have changed if the parse fails partway.
            anime.episodes = episodes
        } catch (e: Exception) {
            logException(e)
        }
        return anime
    }

    override fun loadLinkPlaySync(
        episode: Episode,
        anime: Anime,
        emitter: Emitter<List<LinkPlay>>
    ) {
        try {

            // Only videos whose host is "vidstream" produce a link. For any other host nothing is
            // emitted, and this method never calls onComplete.
            if (episode.host == "vidstream") {
                val domain: String = AnimefrenzyApi.domain()
                // For example, video_id "abc" with slug "ep-1" gives
                // "<domain>/vidstreaming/animefrenzy/abc?episode_slug=ep-1".
                val url = "$domain/vidstreaming/animefrenzy/${episode.id}?episode_slug=${episode.resolution!!}"
                emitter.onNext(
                    listOf(
                        LinkPlay(
                            url,
                            "[${getAnimeSource().getAnimeSourceCode()}][${url.extractDomainCode()}]",
                            isPlayable = true
                        )
                    )
                )
            }


        } catch (e: Exception) {
            logException(e)
        }
    }

    override fun getAnimeSource(): AnimeSource = AnimeSource.ANIMEFRENZY

}
