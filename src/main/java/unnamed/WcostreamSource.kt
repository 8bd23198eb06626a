/*
 * Anime source that scrapes HTML pages. searchSync posts a form and reads the result links, and
 * loadDetail collects episode links from an anime page. loadLinkPlaySync follows an episode page
 * through an encoded player URL and a JSON request to build stream links. The steps run in that
 * order, because each one uses ids produced by the one before, and loadListEpisodeSync just
 * returns what loadDetail stored. Each method catches its own failures and then returns its
 * partial or unchanged result, or emits nothing.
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

class WcostreamSource() : AnimeLoader() {
    /**
     * Search anime list by keyword
     * @param keyword: search keyword
     * *
     * @return anime list
     */
    override fun searchSync(keyword: String): List<Anime> {
        val searchResult = ArrayList<Anime>()
        try {
            // Spaces become '+', so "one piece" gives "catara=one+piece&konuara=series".
            val request = "catara=${keyword.replace(" ", "+")}&konuara=series".toFormBody()
            val response = WcoStreamClient.getApi().search(request).execute().body()!!
            val animes = Jsoup.parse(response.string()).select("div.cerceve")

            for (searchResultItem in animes) {
                val aTag = searchResultItem.selectFirst("a")!!
                // Result hrefs are relative and are prefixed with the client's base URL.
                val link = WcoStreamClient.url + aTag.attr("href")
                val title = aTag.text().replace("English Subbed".toRegex(), "").trim()
                val anime = Anime(link, title, "", false, "", animeSource = getAnimeSource())
                searchResult.add(anime)
            }
        } catch (e: Exception) {
            logException(e)
        }
        // If a failure occurs mid-loop, the results added so far are still returned.
        return searchResult
    }

    override fun getAnimeSource(): AnimeSource = AnimeSource.WCOSTREAM

    fun decodeStreamUrl(input: String): String {
        // The input has a bracketed list followed by more text. Group 2 is the text after the
        // closing bracket, and its first digit run is the shift.
        val shiftValue = input.findGroupOrDefault("\\[(\".+)\\](.+)", 2).findMatchOrDefault("\\d+")
        logMessage("WCOSTREAM", shiftValue)
        val buffer = StringBuilder()
        val arrayParts = input.findGroupOrDefault("\\[(\".+)\\](.+)", 1).split(",")
        val parsedParts =
                arrayParts.map {
                    // Each element is trimmed, stripped of quotes, Base64-decoded as UTF-8, and
                    // reduced to its first digit run.
                    String(Base64.decode(it.trim().replace("\"", ""), Base64.DEFAULT), Charsets.UTF_8)
                            .findMatchOrDefault("\\d+")
                }
        for (part in parsedParts) {
            // For example, part 110 with shift 10 gives code 100, which is 'd'. Any non-number
            // throws, and the caller catches it.
            buffer.append((part.toInt() - shiftValue.toInt()).toChar())
        }
        val base64Url = buffer.toString()
        logMessage("WCOSTREAM", base64Url)
        // The decoded text is HTML; its src value is taken, and a relative path is prefixed with
        // the base URL.
        val url = buffer.toString().findGroupOrDefault("src=\"([^\"]+)", 1)
        return if (url.startsWith("/")) WcoStreamClient.url + url else url
    }

    /**
     * Check if anime load success
     * @param rawAnime: the expected anime
     * *
     * @param anime: the response anime
     * *
     * @return always true for this source
     */
    override fun isSameYear(rawAnime: Anime, anime: Anime) = true

    /**
     * Load detail for anime: list episodes
     * @param anime: the result which returned from [searchSync]
     * *
     * @return anime with a list of episodes
     */
    override fun loadDetail(anime: Anime): Anime {
        try {
            val response = WcoStreamClient.getApi().pageSync(anime.id).execute().body()!!
            val document = Jsoup.parse(response.string())

            val episodes = ArrayList<Episode>()
            val itemsEpisode = document.select("a.sonra")
            for (epTag in itemsEpisode) {
                val link = epTag.attr("href")
                val name = epTag.text()
                // Leading zeros are dropped, so "Episode 07" gives "7", while "Episode 0" gives an
                // empty string.
                val number = name.findGroupOrDefault("Episode\\s(\\d+)", 1)
                        .findMatchOrDefault("[1-9]\\d*")
                // take every episode, or only the numbered ones
                if (anime.isFullList || (!anime.isFullList && number.isNotEmpty())) {
                    val episode = Episode(link, number)
                    episodes.add(episode)
                }
            }
            // The episodes are assigned only after the whole page has parsed, so a failure leaves
            // the anime unchanged.
            anime.episodes = episodes
        } catch (e: Exception) {
            logException(e)
        }

        return anime
    }

    /**
     * Load list episode for anime
     * @param anime: the result which returned from [loadDetail]
     * *
     * @return list of episodes
     */
    override fun loadListEpisodeSync(anime: Anime, server: String?): List<Episode> {
        return anime.episodes
    }

    /**
     * Load all link plays
     * @param episode: the result which returned from [loadDetail]
     * *
     * @param anime: the result which returned from [searchSync]
     * *
     * @param emitter: emitter for asynchronous process
     */
    override fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            val episodePage = WcoStreamClient.getApi().pageSync(episode.id, anime.id).execute().body()!!
            val playerUrl = decodeStreamUrl(episodePage.string())
            val playerPage = WcoStreamClient.getApi().pageSync(playerUrl, episode.id).execute().body()!!
            val responsePlayer = playerPage.string()
            logMessage("WCO", responsePlayer)
            // The player script holds a get("...") path, which is appended to the base URL.
            val urlMain = WcoStreamClient.url + responsePlayer.findGroupOrDefault("get\\(\"([^\"]+)", 1)

            // The JSON reply supplies cdn and enc, and may also supply hd.
            val jsonString = WcoStreamClient.getApi().pageSyncXrequest(urlMain, playerUrl).execute().body()!!
            val jsonObject = JSONObject(jsonString.string())
            val server = jsonObject.getString("cdn")
            val file = responsePlayer.findGroupOrDefault("server\\+'([^']+)", 1)

            // Links are built only when both the server and the file path are found; otherwise
            // nothing is emitted.
            if (server.isNotEmpty() && file.isNotEmpty()) {
                val linkPlays = ArrayList<LinkPlay>()
                // The link is server, file and enc joined, so "A", "B" and "C" give "ABC".
                val link480 = server + file + jsonObject.getString("enc")
                val linkPlay = LinkPlay(link480,
                        "[" + getAnimeSource().getAnimeSourceCode() + "][ST]",
                        480, referer = playerUrl, range = "bytes=0-",
                        userAgent = RequestHeaders.getHeader(false))
                linkPlays.add(linkPlay)
                // An hd key adds a second, 720 entry built the same way.
                if (jsonObject.has("hd")) {
                    val linkHd = server + file + jsonObject.getString("hd")
                    val linkPlayHd = LinkPlay(linkHd,
                            "[" + getAnimeSource().getAnimeSourceCode() + "][ST]",
                            720, referer = playerUrl, range = "bytes=0-",
                            userAgent = RequestHeaders.getHeader(false))
                    linkPlays.add(linkPlayHd)
                }
                // A single emission carries one or two links.
                emitter.onNext(linkPlays)
            }
        } catch (e: Exception) {
            logException(e)
        }

    }
}
