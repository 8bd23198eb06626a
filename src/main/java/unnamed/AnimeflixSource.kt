/*
 * Scrapes one anime site for search results, episode lists and playable embed links, sending each
 * request through Animeflix.instance and parsing the reply with Jsoup. Search yields Anime whose
 * id is a page URL. loadListEpisodeSync fetches that page and yields Episode ids, and
 * loadLinkPlaySync fetches each of those together with the anime id. On any exception each method
 * logs it and keeps what was collected before the failure.
 */
package unnamed

import io.reactivex.Emitter
import org.jsoup.Jsoup
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay
import org.json.JSONObject

class AnimeflixSource : AnimeLoader() {
    override fun loadListEpisodeSync(anime: Anime, extra: String?): List<Episode> {
        val episodes = ArrayList<Episode>()
        try {
            val html = Jsoup.parse(Animeflix.instance.pageSync(anime.id).string())

            for (element in html.select("a.eps-item")) {
                val href = element.attr("href")
                val episodeText = element.text()
                // Takes a number that does not start with zero, so "Episode 12" gives "12" and "EP
                // 05" gives "5".
                val epNo = findMatchOrDefault(episodeText, "[1-9]\\d*")
                episodes.add(Episode(href, epNo, null, null, null, anime.isDub, 0))
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return episodes
    }

    override fun getAnimeSource(): AnimeSource {
        return AnimeSource.ANIMEFLIX
    }

    override fun loadDetail(anime: Anime): Anime {
        return anime
    }

    override fun searchSync(keyword: String): List<Anime> {
        val animes = ArrayList<Anime>()
        try {
            val responseBody = Animeflix.instance.search(keyword).string()
            val jsonObject = JSONObject(responseBody)
            // The search endpoint answers with JSON whose "html" field holds the result markup.
            val html = Jsoup.parse(jsonObject.getString("html"))

            for (element in html.select("a")) {
                val url = element.attr("href")
                // An anchor without h3.film-name makes !! throw, which ends the loop, but the
                // results already added are still returned.
                val title = element.selectFirst("h3.film-name")!!.text()
                val metaText = element.select("div.film-infor").text()
                val year = findMatchOrDefault(metaText, "\\d{4}")
                val isTv = !metaText.contains("TV")
                val isDub = title.contains("Dub")
                // The greedy match runs from the first "(" to the last ")", so "Naruto (Dub)
                // (2002)" becomes "Naruto". isDub was already read from the uncleaned title.
                val cleanTitle = Regex("\\(.+\\)").replace(title, "").trim()
                animes.add(Anime(
                    url, cleanTitle, "", isTv, "", year = year,
                    animeSource = getAnimeSource(), isDub = isDub
                ))
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return animes
    }

    override fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            val responseBody = Animeflix.instance.pageSync(episode.id, anime.id).string()
            val html = Jsoup.parse(responseBody)

            for (element in html.select("div#servers-list").select("li.nav-item").select("a")) {
                val embedUrl = element.attr("data-embed")
                // Labels each link as "[<source code>][<anchor text>]", and each server is emitted
                // as its own single-item list.
                val serverName = "[${getAnimeSource().getAnimeSourceCode()}][${element.text()}]"
                emitter.onNext(listOf(LinkPlay(embedUrl, serverName, referer = episode.id, isPlayable = true, isDubbed = episode.isDub)))
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }
}
