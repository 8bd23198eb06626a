/*
 * Reads one anime site through Anime7Api: searching, listing episodes and gathering playable
 * links. Search needs an endpoint and a nonce taken from a JSON blob in the home page; the page is
 * fetched once, on first use, by lazy properties. Each search hit stores its JSON key as
 * urlLoadEpisode, and that key plus the anime id later select the episode list page. Link loading
 * scrapes server entries, expands certain embeds into their own server lists, and sends each link
 * to the emitter as soon as it is found. Errors are logged and give partial or empty results.
 */
package xyz.gl.goanime.api.anime7

import org.json.JSONObject
import unnamed.AnimeLoader
import unnamed.Anime7Api
import io.reactivex.Emitter
import unnamed.LogUtil
import org.jsoup.Jsoup.parse
import unnamed.executeForBody
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay
import unnamed.findMatchOrDefault

class Anime7Loader : AnimeLoader() {
    
    /**
     * Search results already hold everything this source provides, so the anime is returned
     * unchanged.
     */
    override fun loadDetail(anime: Anime): Anime {
        return anime
    }

    override fun getAnimeSource(): AnimeSource {
        return AnimeSource.ANIME7
    }

    override fun searchSync(keyword: String): MutableList<Anime> {
        val animeList = mutableListOf<Anime>()
        try {
            // The first search triggers the home page fetch behind apiSearch and nonceSearch; a
            // null body throws at !! and is caught below.
            val json = Anime7Api.api.searchJson(apiSearch, keyword.lowercase(), nonceSearch).execute().body()!!
            json.keys().forEach {
                val item = json.getJSONObject(it)
                var title = item.getString("title")
                val link = item.getString("url")
                val date = item.getJSONObject("extra").getString("date")
                // For a date of "2019 Series", year becomes "2019" and isSeries is true, so the
                // fourth Anime argument, !isSeries, is false.
                val year = date.findMatchOrDefault("\\d{4}")
                val isSeries = date.lowercase().contains("series")
                val isDub = title.lowercase().contains("dub")
                // The greedy pattern removes everything from the first "(" to the last ")":
                // "Naruto (Dub)" becomes "Naruto " and is trimmed below, with isDub already set.
                title = title.replace("\\(.+\\)".toRegex(), "")

                animeList.add(
                    Anime(
                        link,
                        title.trim(),
                        "",
                        !isSeries,
                        "",
                        year = (year),
                        urlLoadEpisode = it,
                        animeSource = getAnimeSource(),
                        isDub = isDub
                    )
                )
            }
        } catch (e: java.lang.Exception) {
            // Items added before the failure are kept and returned.
            LogUtil.logException(e)
        }
        return animeList
    }

    override fun loadListEpisodeSync(anime: Anime, rangeStr: String?): MutableList<Episode> {
        val episodes = mutableListOf<Episode>()
        try {
            // episode lists are split into pages of 100 episodes
            var page = 1
            if(rangeStr != null) {
                // Only plain digits pick a page: "250" gives 1 + 249/100 = 3, "100" stays on page
                // 1, and "101" moves to page 2.
                if(rangeStr.matches("\\d+".toRegex())) {
                    val min = rangeStr.toInt()
                    page += (min - 1) / 100
                }
            }
            // Each anchor becomes one episode: its href is the id used later by loadLinkPlaySync,
            // and the name pattern only matches digit runs starting with a nonzero digit, so
            // leading zeros never enter the name.
            parse(Anime7Api.api.loadEpisodeList(page, anime.urlLoadEpisode!!, anime.id).executeForBody())
                .select("a").forEach {
                    episodes.add(
                        Episode(
                            id = it.attr("href"),
                            name = it.text().findMatchOrDefault("[1-9]\\d*"),
                            isDub = anime.isDub
                        )
                    )
                }
        } catch (e: java.lang.Exception) {
            LogUtil.logException(e)
        }
        return episodes
    }

    override fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            val document = parse(Anime7Api.api.fetchPage(episode.id, anime.id).executeForBody())
            val serverList = document.select("div.servername").select("span")

            serverList.forEach {
                val serverName = it.text()
                var linkPlay = it.attr("data-video")
                if (linkPlay.startsWith("//"))
                    linkPlay = "https:$linkPlay"
                if(linkPlay.findMatchOrDefault("gogo-play|streamani").isNotEmpty()) {
                    // Such embeds are expanded into their own server list, and each entry there is
                    // emitted as a separate link.
                    if(linkPlay.contains("streaming.php")) {
                        val doc = parse(Anime7Api.api.fetchPage(linkPlay, episode.id).executeForBody())
                        doc.select("li.linkserver").forEach { element ->
                            val link = element.attr("data-video")
                            val label = element.text()
                            val name =
                                "[${getAnimeSource().getAnimeSourceCode()}]" +
                                        "[$label]"
                            // Each link is sent as its own one-element list, so subscribers get
                            // results bit by bit; this method never completes the emitter.
                            emitter.onNext(
                                listOf(
                                    LinkPlay(
                                        url = link,
                                        name = name,
                                        isPlayable = true,
                                        isDubbed = episode.isDub
                                    )
                                )
                            )
                        }
                        // This moves on to the next server and skips the generic entry below for
                        // the expanded embed.
                        return@forEach
                    }
                }
                // With tag "A7" and server text "Vidstream" the name is "[A7][Vidstream]".
                val name = "[${getAnimeSource().getAnimeSourceCode()}][$serverName]"
                emitter.onNext(
                    listOf(
                        LinkPlay(
                            url = linkPlay,
                            name = name,
                            isPlayable = true,
                            isDubbed = episode.isDub
                        )
                    )
                )
            }
        } catch (e: Exception) {
            // A failure stops processing of the remaining servers, but links already emitted stay
            // delivered.
            LogUtil.logException(e)
        }
    }

    /**
     * Kotlin's lazy runs this at most once per loader if it succeeds; if the fetch throws, the
     * next access tries again.
     */
    private val baseData by lazy {
        Anime7Api.api.fetchPage(Anime7Api.baseUrl, Anime7Api.baseUrl).executeForBody()
    }

    // the home page embeds a JSON object with the search endpoint and its nonce
    private val nonceSearch by lazy {
        // Both properties parse the same JSON blob from the home page, each on its own; this one
        // reads its "nonce" field.
        JSONObject(baseData.findMatchOrDefault("\\{.+search\\\\\\/.+\\}")).getString("nonce")
    }

    private val apiSearch by lazy {
        // This one reads the "api" field from that same blob.
        JSONObject(baseData.findMatchOrDefault("\\{.+search\\\\\\/.+\\}")).getString("api")
    }
}
