/*
 * Scrapes one anime site through Anime8Api. searchSync turns the search page into Anime entries,
 * loadDetail fills the year, the movie flag and the episode-list URL from the detail page,
 * loadListEpisodeSync reads episodes from that URL, and loadLinkPlaySync queries each server and
 * emits playable links. loadDetail must run before the episode and link methods, because both
 * dereference anime.urlLoadEpisode. Every method catches and logs its own exceptions, so callers
 * get partial or empty results instead of failures.
 */
package unnamed

import io.reactivex.Emitter
import org.json.JSONObject
import org.jsoup.Jsoup
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

class Anime8Source : AnimeLoader() {

    override fun getAnimeSource(): AnimeSource {
        return AnimeSource.ANIME8
    }

    override fun loadListEpisodeSync(anime: Anime, url: String?): List<Episode> {
        val episodes = mutableListOf<Episode>()
        try {
            // A movie gets one episode that points at the stored URL with an empty number, and no
            // request is made.
            if (anime.isMovie) {
                episodes.add(Episode(anime.urlLoadEpisode!!, ""))
            } else {
                val doc = Anime8Api.getService().fetchPage(anime.urlLoadEpisode!!, anime.id).execute().body()!!.string()
                val elements = Jsoup.parse(doc).select("a.last-ep")
                for (element in elements) {
                    val href = element.attr("href")
                    val text = element.text()
                    // The number is the first run of digits not starting with zero, so "Episode
                    // 07" gives "7" and "Episode 10" gives "10".
                    val numberEp = findMatchOrDefault(text, "[1-9]\\d*")
                    episodes.add(Episode(href, numberEp))
                }
            }
        } catch (ex: Exception) {
            LogUtil.logException(ex)
        }
        return episodes
    }

    override fun searchSync(keyword: String): List<Anime> {
        val listAnime = mutableListOf<Anime>()
        try {
            val doc = Anime8Api.getService().search(keyword).execute().body()!!.string()
            val elements = Jsoup.parse(doc).select("div.ml-item")
            for (element in elements) {
                val animeId = element.attr("data-movie-id")
                val link = element.selectFirst("a")!!.attr("href")
                // The greedy match removes everything from the first "(" to the last ")", so "A
                // (1) B (2)" becomes "A".
                val name = element.selectFirst("h2")!!.text()
                    .replace("\\(.+\\)".toRegex(), "").trim()
                // Always marked non-movie here; loadDetail sets isMovie from the detail page.
                listAnime.add(Anime(link, name, "", false, "",
                    itemId = animeId, animeSource = getAnimeSource()))
            }
        } catch (ex: Exception) {
            LogUtil.logException(ex)
        }
        return listAnime
    }

    fun emitLinkFromJson(jsonStr: String, referer: String, emitter: Emitter<List<LinkPlay>>) {
        try {
            val json = JSONObject(jsonStr)
            val jsonStr = json.getString("value")
            // Takes the text from the first "http" up to a double quote, and only a value that
            // begins with http is emitted.
            val urlLink = findMatchOrDefault(jsonStr, "http[^\"]+")
            if (urlLink.startsWith("http")) {
                // The link is tagged "[<source code>][DR]", marked playable, and carries the
                // caller's referer.
                val nameServer = "[${getAnimeSource().getAnimeSourceCode()}][DR]"
                val linkPlay = LinkPlay(urlLink, nameServer, referer = referer, isPlayable = true)
                emitter.onNext(listOf(linkPlay))
            }
        } catch (ex: Exception) {
            LogUtil.logException(ex)
        }
    }

    override fun loadDetail(anime: Anime): Anime {
        try {
            val doc = Anime8Api.getService().fetchPage(anime.id).execute().body()!!.string()
            val page  = Jsoup.parse(doc)
            // The year is the first four-digit run in the text of the last div.jt-info block.
            val details = page.select("div.jt-info").last()!!.text()

            anime.year = findMatchOrDefault(details, "\\d{4}")
            val lastEps = page.selectFirst("a.last-ep")
            // isMovie is set when the last-episode link's text yields no "Episode <n>" match.
            anime.isMovie = findMatchOrDefault(lastEps!!.text(), "Episode\\s(\\d+)").isEmpty()
            anime.urlLoadEpisode = lastEps!!.attr("href")
        } catch (ex: Exception) {
            LogUtil.logException(ex)
        }
        return anime
    }

    override fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            val htmlString = Anime8Api.getService().fetchPage(episode.id, anime.urlLoadEpisode!!).execute().body()!!.string()

            // ctk is the first single-quoted value after "ctk", so "var ctk = 'ab12';" gives
            // "ab12". Without it, no server is queried.
            val ctk    = findGroupOrDefault(htmlString, "ctk[^']+'([^']+)", 1)
            // epId is the id query parameter of the episode URL, so "watch?id=55&s=1" gives "55".
            val epId   = findGroupOrDefault(episode.id, "id=([^&]+)", 1)

            if (ctk.isNotEmpty()) {
                val listServer = Jsoup.parse(htmlString).select("select#selectServer").select("option")
                for (serverElement in listServer) {
                    // The lowercased option text names the server in the request. Each response is
                    // emitted on its own, so the emitter can receive several single-link lists.
                    val serverId = serverElement.text().lowercase()
                    val options = "episode_id=$epId&ctk=$ctk".toFormBody()
                    val jsonHlsStr = Anime8Api.getService().loadEpisodes(options, serverId, episode.id).execute().body()!!.string()
                    // emitLinkFromJson logs its own parse errors, so a bad response skips only
                    // that server. A network failure ends the whole loop through the outer catch.
                    emitLinkFromJson(jsonHlsStr, episode.id, emitter)
                }
            }
        } catch (ex: Exception) {
            LogUtil.logException(ex)
        }
    }
}
