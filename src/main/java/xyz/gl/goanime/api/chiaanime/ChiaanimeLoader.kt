/*
 * Scrapes an anime site's HTML through AnimeApiClient. searchSync turns a results page into bare
 * Anime entries keyed by their link. loadDetail fetches the page at an entry's id and fills in its
 * year and episode list. loadListEpisodeSync only returns the episodes that loadDetail stored, so
 * loadDetail has to run on the same Anime first. Failures are logged and swallowed, so callers get
 * partial or empty results rather than exceptions.
 */
package xyz.gl.goanime.api.chiaanime

import org.jsoup.Jsoup

import unnamed.AnimeLoader
import unnamed.AnimeApiClient
import io.reactivex.Emitter
import unnamed.logMessage
import unnamed.LogUtil
import unnamed.findGroupOrDefault
import unnamed.findMatchOrDefault

import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

class ChiaanimeLoader : AnimeLoader() {

    override fun searchSync(keyword: String): List<Anime> {
        var animes: MutableList<Anime> = ArrayList()

        try {
            val response = AnimeApiClient.instance.search(keyword).execute().body()!!
            val doc = Jsoup.parse(response.string())
            val aNodes = doc.select("a")
            for (aNode in aNodes) {
                val thumbNode = aNode.selectFirst("img")
                // Anchors holding an image are skipped. Only text links become results, with the
                // link as id and no thumbnail or rating.
                if (thumbNode == null) {
                    val epUrl = aNode.attr("href")
                    val epTitle = aNode.text()
                    // The greedy pattern removes everything from the first '(' to the last ')',
                    // e.g. "Naruto (Dub) (2002)" becomes "Naruto".
                    val animeTitle = epTitle.replace("\\(.+\\)".toRegex(), "").trim()
                    val anime = Anime(
                        id = epUrl,
                        title = animeTitle,
                        thumbnail = "",
                        isMovie = false,
                        rating = "",
                        animeSource = getAnimeSource()
                    )
                    animes.add(anime)
                }
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }

        return animes
    }

    override fun loadDetail(anime: Anime): Anime {
        // Mutates and returns the given Anime. A failing step, such as a missing div forced by !!,
        // skips everything after it, so the year can be set while the episodes are not.
        try {
            val response = AnimeApiClient.instance.pageSync(anime.id).execute().body()!!

            val doc = Jsoup.parse(response.string())

            // year of the first "Air" line, or empty when there is none
            val findYear = {
                val mainDiv = doc.selectFirst("div#main")!!
                val postDiv = mainDiv.selectFirst("div.post")!!
                val optDivs = postDiv.select("div.d")
                var matchedYear = ""
                for (optDiv in optDivs) {
                    val text = optDiv.text()
                    logMessage("CHIA", text)
                    if (text.contains("Air")) {
                        matchedYear = text.findMatchOrDefault("\\d{4}")
                        break
                    }
                }
                matchedYear
            }
            anime.year = findYear()

            val epDoms = doc.select("div[itemprop=episode]")
            val episodes: MutableList<Episode> = ArrayList()
            for (epDom in epDoms) {
                val aNode = epDom.selectFirst("a")!!
                val epUrl = aNode.attr("href")
                val epTitle = aNode.text()
                // The number after "Episode" becomes the episode name and the link becomes its id,
                // e.g. "Episode 12" gives "12".
                val epNumber = epTitle.findGroupOrDefault("Episode\\s?(\\d+)", 1)
                val episode = Episode(id = epUrl, name = epNumber)
                episodes.add(episode)
            }
            anime.episodes = episodes

        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return anime
    }

    override fun loadListEpisodeSync(anime: Anime, extra: String?): List<Episode> = anime.episodes

    override fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {}

    override fun getAnimeSource() = AnimeSource.CHIAANIME

}
