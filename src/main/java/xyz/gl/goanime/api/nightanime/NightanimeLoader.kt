/*
 * Searches one anime site, loads an anime's year and episode list, and gathers playable links for
 * an episode, all through NightanimeApi and Jsoup. The base page is fetched once and lazily; it
 * supplies both the initial-data JSON and the token that every search request echoes back.
 * loadDetail treats the anime id as a page url and fills in isMovie, year and episodes, which
 * loadListEpisodeSync then returns. loadLinkPlaySync visits each chip link on the episode page and
 * opens its iframe. It then either emits the iframe url directly or expands a streaming.php page
 * into one LinkPlay per server, and each stage catches and logs its own exceptions.
 */
package xyz.gl.goanime.api.nightanime

import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONArray
import org.json.JSONObject

import io.reactivex.Emitter
import org.jsoup.Jsoup
import unnamed.AnimeLoader
import unnamed.LogUtil
import unnamed.NightanimeApi
import unnamed.executeForBody
import unnamed.extractDomainCode
import unnamed.findGroupOrDefault
import unnamed.findMatchOrDefault
import unnamed.toFormBody

import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

class NightanimeLoader : AnimeLoader() {

    /**
     * Shared by initialData and token, so the base page is requested at most once per successful
     * load; if the request throws, the lazy value stays unset and the next access tries again.
     */
    private val baseBody by lazy {
        NightanimeApi.getApi().pageSync(NightanimeApi.baseUrl).executeForBody()
    }

    private val initialData by lazy {
        // The attribute holds HTML-escaped JSON, so entities are unescaped before parsing.
        JSONObject(StringEscapeUtils.unescapeHtml4(baseBody.findGroupOrDefault("initial-data=\"([^\"]+)", 1)))
    }

    private val token by lazy {
        // Captures the quoted value that follows livewire_token in the base page.
        baseBody.findGroupOrDefault("livewire_token[^']+'([^']+)", 1)
    }

    override fun searchSync(keyword: String): List<Anime> {
        val searchResult = arrayListOf<Anime>()

        try {
            // The request echoes the page's fingerprint and serverMemo and adds one syncInput
            // update that sets query to the lowercased keyword; for example, "Naruto" is sent as
            // "naruto".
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
            val response = NightanimeApi.getApi().search(jsonFormData, token)
            // The reply carries rendered HTML under effects.html, and each result anchor in it
            // gives an href and a title.
            val searchHtml = JSONObject(response.executeForBody()).getJSONObject("effects").getString("html")
            val searchDocument = Jsoup.parse(searchHtml)
            for (resultElement in searchDocument.select("a.nav-search-result__item")) {
                val url = resultElement.attr("href")
                val title = resultElement.text().trim()
                // Only url and title are known here. The url becomes the anime id that loadDetail
                // fetches.
                val animeItem = Anime(
                    url,
                    title,
                    "",
                    false,
                    "",
                    animeSource = getAnimeSource()
                )
                searchResult.add(animeItem)
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }

        return searchResult
    }

    override fun getAnimeSource(): AnimeSource {
        return AnimeSource.NIGHTANIME
    }

    /**
     * Episodes are filled in by loadDetail. Before that runs, this returns whatever list the
     * anime already holds.
     */
    override fun loadListEpisodeSync(anime: Anime, indexSeason: String?): List<Episode> {
        return anime.episodes
    }

    override fun loadDetail(anime: Anime): Anime {
        try {
            val response = NightanimeApi.getApi().pageSync(anime.id)
            val details = Jsoup.parse(response.executeForBody())

            // Decided from the title alone and case-sensitively: "Naruto Movie 2" counts as a
            // movie, "naruto movie" does not.
            anime.isMovie = anime.title.contains("Movie")
            // The texts of all chips are joined and the first four-digit run is kept, so "TV 2019
            // Action" gives "2019".
            val year = details.select("a.chip").text()
            anime.year = year.findMatchOrDefault("\\d{4}")

            val episodes = arrayListOf<Episode>().apply {
                for (linkElement in details.select("a.listing-mini-horizontal")) {
                    val href = linkElement.attr("href")
                    val name = linkElement.text()
                    // Only the number is kept as the name: "Episode 12 Finale" becomes "12".
                    val episodeName = name.findGroupOrDefault("Episode\\s(\\d+)", 1)
                    add(
                        Episode(
                            id = href,
                            name = episodeName,
                        )
                    )
                }
            }
            // Assigned only if the whole page parsed, so on failure the anime keeps its previous
            // episode list.
            anime.episodes = episodes
        } catch (e: Exception) {
            LogUtil.logException(e)
        }

        return anime
    }

    override fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            val response = NightanimeApi.getApi().pageSync(episode.id, anime.id)
            // Each chip is handled on its own; a failure in one is logged inside loadIframeLink
            // and the loop goes on.
            for (linkElement in Jsoup.parse(response.executeForBody()).select("a.chip")) {
                val link = linkElement.attr("href")
                loadIframeLink(link, episode.id, emitter)
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }

    private fun loadIframeLink(link: String, referer: String, emitter: Emitter<List<LinkPlay>>) {
        try {
            val iframeResponse = NightanimeApi.getApi().pageSync(link, referer)
            // A page with no iframe makes the !! throw, which the catch below logs, so nothing is
            // emitted for that link.
            val iframe = Jsoup.parse(iframeResponse.executeForBody()).selectFirst("iframe")!!
            val iframeLink = iframe.attr("src")
            // streaming.php pages list several servers and are expanded; any other iframe url is
            // emitted as a single link named from the source code and its domain code.
            if (iframeLink.contains("/streaming.php")) {
                loadLinkServers(iframeLink, emitter)
            } else {
                val linkPlay = LinkPlay(
                    name = "[" + getAnimeSource().getAnimeSourceCode() + "][" + iframeLink.extractDomainCode() + "]",
                    url = iframeLink,
                    isPlayable = true,
                )
                emitter.onNext(listOf(linkPlay))
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }

    private fun loadLinkServers(link: String, emitter: Emitter<List<LinkPlay>>) {
        try {
            val response = NightanimeApi.getApi().pageSync(link)
            for (linkElement in Jsoup.parse(response.executeForBody()).select("li.linkserver")) {
                var serversLink = linkElement.attr("data-video")
                if (serversLink.startsWith("//")) serversLink = "https:$serversLink"
                if (serversLink.isNotEmpty()) {
                    val linkPlay = LinkPlay(
                        name = "[" + getAnimeSource().getAnimeSourceCode() + "][" + serversLink.extractDomainCode() + "]",
                        url = serversLink,
                        isPlayable = true,
                    )
                    emitter.onNext(listOf(linkPlay))
                }
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }
}
