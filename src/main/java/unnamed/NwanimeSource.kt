/*
 * Scrapes one anime site for AnimeLoader: searching, loading an anime's episode list and resolving
 * an episode into playable links. loadDetail fills anime.episodes from the anime page;
 * loadListEpisodeSync then only returns that list. loadLinkPlaySync fetches the episode page,
 * takes the embed link found there plus the one on each alternative server page under div.ddl, and
 * passes every link to extractLinks, which emits it as a one-element list. Each method logs
 * exceptions and returns or keeps whatever it gathered before the failure.
 */
package unnamed

import io.reactivex.Emitter
import org.jsoup.Jsoup
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

class NwanimeSource : AnimeLoader() {
    /**
     * Relies on loadDetail having filled anime.episodes; before that it returns whatever the list
     * already held.
     */
    override fun loadListEpisodeSync(anime: Anime, title: String?): List<Episode> {
        return anime.episodes
    }

    override fun searchSync(keyword : String) : List<Anime> {
        var list = mutableListOf<Anime>()
        try {
            val finalKeyword = keyword.lowercase()
            // The keyword is lowercased and spaces become '+', so "One Piece" is posted as
            // "search_id=one+piece".
            val res = NwanimeClient.instance.search(("search_id=" + finalKeyword.replace(" ", "+")).toFormBody()).execute().body()!!
            val doc = Jsoup.parse(res.string())
            val elements = doc.select("div.history-grids")
            elements.forEach { element ->
                val href = element.selectFirst("a")!!.attr("href")
                val title = element.selectFirst("a")!!.text()
                val details = element.text()
                // Takes the four digits after "Year:", so text containing "Year: 2019" gives
                // "2019".
                val year = details.findGroup("Year:\\s?(\\d{4})", 1)
                // The result link becomes the anime's id, which loadDetail later fetches; no image
                // is scraped.
                list.add(Anime(
                    href,
                    title,
                    "",
                    false,
                    "",
                    year = year,
                    animeSource = getAnimeSource()
                ))
            }
        } catch (ex: Exception) {
            logException(ex)
        }
        return list
    }

    /**
     * Emits one single-item list per link found and never calls onComplete, leaving completion to
     * the caller.
     */
    fun extractLinks(link: String, emitter: Emitter<List<LinkPlay>>) {
        var linkEmbed = link
        try {
            if (link.startsWith("//"))
                linkEmbed = "https:$link"
            // A link without "streaming.php" is treated as a host page and emitted as is, labelled
            // with the source code and the host code.
            if (!linkEmbed.contains("streaming.php")) {
                val hostCode = extractDomainCode(linkEmbed)
                emitter.onNext(listOf(LinkPlay("$linkEmbed", "[${getAnimeSource().getAnimeSourceCode()}][$hostCode]", isPlayable = true)))
            }
            else {
                val res = NwanimeClient.instance.pageSync(linkEmbed, linkEmbed).execute().body()!!
                val doc = Jsoup.parse(res.string())
                // Each server entry's data-video value is a separate link; entries with an empty
                // value are skipped.
                doc.select("li.linkserver").forEach {
                    var link = it.attr("data-video")
                    if (link.isNotEmpty()) {
                        if (link.startsWith("//"))
                            link = "https:$link"
                        val hostCode = extractDomainCode(link)
                        val subtype = "[${getAnimeSource().getAnimeSourceCode()}][$hostCode]"
                        emitter.onNext(listOf(LinkPlay(link, subtype, isPlayable = true)))
                    }
                }

            }
        } catch (e : Exception) {
            logException(e)
        }
        logMessage("NWANIME", link)
    }

    override fun getAnimeSource(): AnimeSource {
        return AnimeSource.NWANIME
    }

    override fun loadDetail(anime: Anime): Anime {
        try {
            val res = NwanimeClient.instance.pageSync(anime.id).execute().body()!!
            val doc = Jsoup.parse(res.string())
            val mTitle = anime.title
            // Movie status comes only from the word "Movie" in the title.
            anime.isMovie = mTitle.contains("Movie")
            val episodes = mutableListOf<Episode>()
            doc.select("div.show-video-grid").forEach { element ->
                val href = element.selectFirst("a.title")!!.attr("href")
                val title = element.selectFirst("a.title")!!.text()
                // The episode number is the first run of digits in the title, so "Episode 12"
                // gives "12".
                val numberString = title.findGroup("(\\d+)", 1)
                episodes.add(Episode(href, numberString))
            }
            // Assigned only after every grid parsed, so a failure part way leaves the previous
            // episode list untouched.
            anime.episodes = episodes
        } catch (ex: Exception) {
            logException(ex)
        }
        return anime
    }

    override fun loadLinkPlaySync(
        episode : Episode,
        anime : Anime,
        emitter: Emitter<List<LinkPlay>>
    ) {
        try {
            val url = episode.id
            val res = NwanimeClient.instance.pageSync(url, anime.id).execute().body()!!
            val doc = Jsoup.parse(res.string())
            // The episode page itself carries the embed link for its current server.
            if (doc.selectFirst("div#embed_code") != null) {
                val link = doc.selectFirst("div#embed_code")?.selectFirst("a[rel=wvideo]")?.attr("href")
                if (!link.isNullOrEmpty()) {
                    extractLinks(link, emitter)
                }
            }
            doc.select("div.ddl").forEach { element ->
                val a = element.selectFirst("a")
                if (a != null) {
                    val title = a.text()
                    // The entry marked "PLAYING" is the current page, whose link was already taken
                    // above.
                    if (!title.contains("PLAYING")) {
                        val link = a.attr("href")
                        val dl = NwanimeClient.instance
                        // Each alternative server is its own page, fetched with the episode URL as
                        // the second argument, and its embed link is resolved the same way.
                        val innerDoc = Jsoup.parse(dl.pageSync(link, url).executeForBody())
                        val innerLink = innerDoc.selectFirst("div#embed_code")?.selectFirst("a[rel=wvideo]")?.attr("href")
                        if (!innerLink.isNullOrEmpty()) {
                            extractLinks(innerLink, emitter)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // An exception stops the remaining servers, but lists already emitted stay delivered.
            logException(ex)
        }
    }

}
