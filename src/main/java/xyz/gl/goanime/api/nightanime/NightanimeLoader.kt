package xyz.gl.goanime.api.nightanime

import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONArray
import org.json.JSONObject

import unnamed.AnimeSourceBase
import unnamed.Emitter
import unnamed.HtmlParser
import unnamed.LogUtil
import unnamed.NightanimeApi
import unnamed.executeForBody
import unnamed.extractDomainCode
import unnamed.findGroup
import unnamed.findMatch
import unnamed.toFormBody

import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

/**
 * Loader for the NIGHTANIME source. Each method catches and logs its own exceptions, so a failure
 * yields an empty or partial result instead of throwing.
 */
class NightanimeLoader : AnimeSourceBase() {

    /**
     * The base page is fetched once, on first use, and shared by initialData and token. Both are
     * read from the same HTML, so they always match.
     */
    private val baseBody by lazy {
        val api = NightanimeApi.instance
        api.api.pageSync(api.baseUrl).executeForBody()
    }

    private val initialData by lazy {
        // The initial-data attribute holds HTML-escaped JSON, so it is unescaped before parsing.
        JSONObject(StringEscapeUtils.unescapeHtml4(baseBody.findGroup("initial-data=\"([^\"]+)", 1)))
    }

    private val token by lazy {
        baseBody.findGroup("livewire_token[^']+'([^']+)", 1)
    }

    /**
     * Search sends back the page's fingerprint and serverMemo with one syncInput update that sets
     * query. The result list is read from effects.html. On any error it returns whatever was
     * collected, usually nothing.
     */
    override fun searchSync2(keyword: String): List<Anime> {
        val searchResult = arrayListOf<Anime>()

        try {
            val jsonBody = JSONObject()
            jsonBody.put("fingerprint", initialData.getJSONObject("fingerprint"))
            jsonBody.put("serverMemo", initialData.getJSONObject("serverMemo"))
            val updates = JSONArray()
            updates.put(JSONObject().apply {
                put("type", "syncInput")
                put("payload", JSONObject().apply {
                    put("name", "query")
                    put("value", keyword.lowercase())
                })
            })
            jsonBody.put("updates", updates)

            val jsonFormData = jsonBody.toString().toFormBody()
            val response = NightanimeApi.instance.api.postPartialsHeader(jsonFormData, token)
            val searchHtml = JSONObject(response.executeForBody()).getJSONObject("effects").getString("html")
            val searchDocument = HtmlParser.parse(searchHtml)
            for (resultElement in searchDocument.select("a.nav-search-result__item")) {
                val url = resultElement.attr("href")
                val title = resultElement.text().trim()
                // Only url and title are known here. The url becomes the anime id that loadDetail2
                // fetches.
                val animeItem = Anime(
                    url,
                    title,
                    "",
                    false,
                    "",
                    animeSource = getAnimeSource2()
                )
                searchResult.add(animeItem)
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }

        return searchResult
    }

    override fun getAnimeSource2(): AnimeSource {
        return AnimeSource.NIGHTANIME
    }

    /**
     * Episodes are filled in by loadDetail2. Before that runs, this returns whatever list the
     * anime already holds.
     */
    override fun loadListEpisodeSync2(anime: Anime, indexSeason: String?): List<Episode> {
        return anime.episodeList
    }

    override fun loadDetail2(anime: Anime): Anime {
        try {
            val response = NightanimeApi.instance.api.pageSync(anime.id)
            val details = HtmlParser.parse(response.executeForBody())

            // The movie flag comes from the title text alone.
            anime.isIsMovie = anime.title.contains("Movie")
            // text() joins the text of every chip, so the year is the first four-digit run across
            // all of them.
            val year = details.select("a.chip").text()
            anime.year = year.findMatch("\\d{4}")

            val episodes = arrayListOf<Episode>().apply {
                for (linkElement in details.select("a.listing-mini-horizontal")) {
                    val href = linkElement.attr("href")
                    val name = linkElement.text()
                    // The number is the digits after "Episode". For example, "Episode 12" gives
                    // "12".
                    val episodeName = name.findGroup("Episode\\s(\\d+)", 1)
                    add(
                        Episode(
                            id = href,
                            number = episodeName,
                        )
                    )
                }
            }
            anime.episodeList = episodes
        } catch (e: Exception) {
            LogUtil.logException(e)
        }

        return anime
    }

    /**
     * Each chip on the episode page is resolved separately. One failing chip does not stop the
     * rest, because loadIframeLink catches its own errors.
     */
    override fun loadLinkPlayEmit(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            val response = NightanimeApi.instance.api.pageSync(episode.id, anime.id)
            for (linkElement in HtmlParser.parse(response.executeForBody()).select("a.chip")) {
                val link = linkElement.attr("href")
                // The episode id is passed as the referer for the chip's page.
                loadIframeLink(link, episode.id, emitter)
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }

    private fun loadIframeLink(link: String, referer: String, emitter: Emitter<List<LinkPlay>>) {
        try {
            val iframeResponse = NightanimeApi.instance.api.pageSync(link, referer)
            val iframe = HtmlParser.parse(iframeResponse.executeForBody()).selectFirst("iframe")
            val iframeLink = iframe.attr("src")
            // A streaming.php iframe lists several servers and is expanded. Any other iframe
            // source is emitted directly as an embed.
            if (iframeLink.contains("/streaming.php")) {
                loadLinkServers(iframeLink, emitter)
            } else {
                val linkPlay = LinkPlay(
                    source = "[" + getAnimeSource2().animeSourceCode + "][" + iframeLink.extractDomainCode() + "]",
                    link = iframeLink,
                    isEmbed = true,
                )
                emitter.onNext(listOf(linkPlay))
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }

    private fun loadLinkServers(link: String, emitter: Emitter<List<LinkPlay>>) {
        try {
            val response = NightanimeApi.instance.api.pageSync(link)
            for (linkElement in HtmlParser.parse(response.executeForBody()).select("li.linkserver")) {
                var serversLink = linkElement.attr("data-video")
                // Protocol-relative links get https so they can be requested.
                if (serversLink.startsWith("//")) serversLink = "https:$serversLink"
                if (serversLink.isNotEmpty()) {
                    val linkPlay = LinkPlay(
                        source = "[" + getAnimeSource2().animeSourceCode + "][" + serversLink.extractDomainCode() + "]",
                        link = serversLink,
                        isEmbed = true,
                    )
                    emitter.onNext(listOf(linkPlay))
                }
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }
}
