/*
 * Scrapes the site through TheWatchCartoonOnlineApiProvider. A form post searches, and loadDetail
 * fills anime.episodes from the series page. loadListEpisodeSync only returns that list, so it is
 * empty until loadDetail has run. loadLinkPlaySync decodes the player URL from the episode page,
 * fetches the player, asks its ajax endpoint for the CDN and stream names, and emits one list of
 * links. Exceptions are logged and swallowed at each step.
 */
package unnamed

import android.util.Base64
import io.reactivex.Emitter
import org.json.JSONObject
import org.jsoup.Jsoup
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

/**
 * Loader of THEWATCHCARTOONONLINE on TheWatchCartoonOnlineApiProvider, whose calls have the shape
 * of WcoStreamClient's: the site reads as WcostreamSource reads its sister site.
 */
class ThewatchcartoononlineLoader : AnimeLoader() {

    /**
     * Fetched from the provider on every use, with no copy kept here.
     */
    private val api get() = TheWatchCartoonOnlineApiProvider.getApi()

    override fun getAnimeSource(): AnimeSource = AnimeSource.THEWATCHCARTOONONLINE

    /**
     * Every candidate passes the year check, since search sets no year.
     */
    override fun isSameYear(rawAnime: Anime, anime: Anime) = true

    override fun searchSync(keyword: String): List<Anime> {
        val searchResult = ArrayList<Anime>()
        try {
            // Only spaces are changed, e.g. "one piece" gives catara=one+piece.
            val request = "catara=${keyword.replace(" ", "+")}&konuara=series".toFormBody()
            for (item in Jsoup.parse(api.postSearch(request).executeForBody()).select("div.cerceve")) {
                val aTag = item.selectFirst("a")!!
                val title = aTag.text().replace("English Subbed".toRegex(), "").trim()
                searchResult.add(Anime(TheWatchCartoonOnlineApiProvider.baseUrl + aTag.attr("href"), title, "", false, "", animeSource = getAnimeSource()))
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return searchResult
    }

    override fun loadDetail(anime: Anime): Anime {
        try {
            val episodes = ArrayList<Episode>()
            for (epTag in Jsoup.parse(api.getPage(anime.id).executeForBody()).select("a.sonra")) {
                // Takes the digits after "Episode", then drops leading zeros, e.g. "Episode 07"
                // gives "7". A link without that wording gets "" and is kept only when isFullList.
                val number = epTag.text().findGroupOrDefault("Episode\\s(\\d+)", 1).findMatchOrDefault("[1-9]\\d*")
                if (anime.isFullList || number.isNotEmpty()) episodes.add(Episode(epTag.attr("href"), number))
            }
            anime.episodes = episodes
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return anime
    }

    override fun loadListEpisodeSync(anime: Anime, episodeName: String?): List<Episode> = anime.episodes

    /** The player URL hidden in the episode page: Base64 parts, each a character code plus an offset. */
    private fun decodePlayerUrl(page: String): String {
        // The shift is the first number after the array's closing bracket; toInt throws when there
        // is none.
        val shift = page.findGroupOrDefault("\\[(\".+)\\](.+)", 2).findMatchOrDefault("\\d+").toInt()
        val html = page.findGroupOrDefault("\\[(\".+)\\](.+)", 1).split(",").map {
            val part = String(Base64.decode(it.trim().replace("\"", ""), Base64.DEFAULT), Charsets.UTF_8)
            (part.findMatchOrDefault("\\d+").toInt() - shift).toChar()
        }.joinToString("")
        return html.findGroupOrDefault("src=\"([^\"]+)", 1)
    }

    override fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            val playerUrl = decodePlayerUrl(api.getPage(episode.id, anime.id).executeForBody())
            val player = api.getPage(playerUrl, episode.id).executeForBody()
            val urlMain = TheWatchCartoonOnlineApiProvider.baseUrl + player.findGroupOrDefault("get\\(\"([^\"]+)", 1)
            val json = JSONObject(api.getPageAjax(urlMain, playerUrl).executeForBody())
            val server = json.getString("cdn")
            val file = player.findGroupOrDefault("server\\+'([^']+)", 1)
            if (server.isNotEmpty() && file.isNotEmpty()) {
                val name = "[${getAnimeSource().getAnimeSourceCode()}][ST]"
                // The 480 link is always sent, while a 720 link is added only when the reply has
                // "hd". Both are built from the same cdn host and file path.
                val linkPlays = arrayListOf(LinkPlay(server + file + json.getString("enc"), name, 480, referer = playerUrl, range = "bytes=0-"))
                if (json.has("hd")) linkPlays.add(LinkPlay(server + file + json.getString("hd"), name, 720, referer = playerUrl, range = "bytes=0-"))
                emitter.onNext(linkPlays)
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }
}
