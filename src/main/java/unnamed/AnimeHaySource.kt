/*
 * Fetches pages from one site through AnimeHayClient.instance.pageSync and turns them into anime
 * lists, categories, details, episodes and play links, mostly via AnimeParser. The sync methods
 * return results directly, and the async ones wrap the same fetches in Observable.create. Failures
 * are caught and become empty lists, the unchanged input, or no emission. Play links come from
 * loadLinkPlaySync, which sends several batches to one emitter: first what parseLinkPlays finds in
 * the episode page, then one batch per matching iframe, either through fetchP2pLinks or as a
 * direct link.
 */
package unnamed

import io.reactivex.Emitter
import io.reactivex.Observable
import java.net.URL
import java.util.regex.Pattern
import org.json.JSONArray
import org.jsoup.Jsoup
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Category
import xyz.gl.goanime.model.CategorySection
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

/**
 * Open so a subclass can override getCategoryUrl and so change which listing loadFirstAnimeAsync
 * reads.
 */
open class AnimeHaySource: AnimeLoader() {

    /** The listing page loadFirstAnimeAsync reads. */
    open fun getCategoryUrl(): String = "${AnimeHayClient.BASE_URL}/phim-bo"

    /**
     * Parsed episodes come back reversed. When nothing is parsed because the fetch failed or the
     * page had none, a movie gets one "Full" episode with an empty id. Other anime get placeholder
     * episodes numbered from 1 to totalEpisodes, or to episodeCount when totalEpisodes is not an
     * integer. For example, "12" gives "1".."12", while "?" with episodeCount 3 gives "1","2","3".
     * A count of zero or less leaves the list empty.
     */
    override fun loadListEpisodeSync(anime: Anime, extra: String?): List<Episode> {
        val list = ArrayList<Episode>()
        try {
            val html = AnimeHayClient.instance.pageSync(anime.watchUrl!!, anime.id).execute().body()!!.string()
            list.addAll(AnimeParser.parseEpisodes(html).reversed())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (list.isEmpty()) {
            if (anime.isMovie) {
                list.add(Episode("", "Full"))
            } else {
                // No episode list parsed: fall back to numbered placeholder episodes
                val count = try {
                    Integer.parseInt(anime.totalEpisodes)
                } catch (e: Exception) {
                    e.printStackTrace()
                    anime.episodeCount
                }
                for (i in 0 until count) {
                    list.add(Episode("", (i + 1).toString()))
                }
            }
        }
        return list
    }

    /**
     * Emits at most one anime, the first one parsed from the category page, and emits nothing on
     * an empty page or a failure. onComplete follows in both cases.
     */
    override fun loadFirstAnimeAsync(): Observable<Anime> =
        Observable.create { emitter ->
            try {
                AnimeHayClient.instance.pageSync(getCategoryUrl(), AnimeHayClient.BASE_URL).execute().body()!!.string()
                    .let { html -> AnimeParser.parseMovies(html).getOrNull(0)?.let { emitter.onNext(it) } }
            } catch (e: Exception) {
                logException(e)
            }
            emitter.onComplete()
        }

    override fun loadRelatedAsync(anime: Anime): Observable<List<Anime>> {
        return Observable.create { emitter ->
            val category = anime.randomCategory()
            if (category != null) {
                try {
                    val html = AnimeHayClient.instance.pageSync(category.url, AnimeHayClient.BASE_URL).execute().body()?.string()
                    val parsed = AnimeParser.parseMovies(html!!)
                    emitter.onNext(parsed)
                } catch (e: Exception) {
                    e.printStackTrace()
                    emitter.onNext(emptyList())
                }
            } else emitter.onNext(ArrayList())

            emitter.onComplete()
        }
    }
    override fun searchSync(keyword: String): List<Anime> {
        return try {
            // The keyword is placed into the query string as it is given.
            val html = AnimeHayClient.instance.pageSync("${AnimeHayClient.BASE_URL}/tim-kiem?q=$keyword", AnimeHayClient.BASE_URL)
                .execute()
                .body()
                ?.string()
            AnimeParser.parseMovies(html!!)
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * The page text selects one of two cases. If a "file": "...mp4" entry exists, that single link
     * is probed and kept only when its quality comes out above 0. Otherwise the first object of
     * the "sources" JSON array supplies a file, and only an m3u8 file is followed. Any exception
     * returns whatever was collected up to that point.
     */
    fun parseLinkPlays(html: String, referer: String) : List<LinkPlay> {

        val links = mutableListOf<LinkPlay>()
        try {
            // Group 1 is greedy, so it runs to the last ".mp4" on that line.
            val mp4Link = html.findGroupOrDefault("file\\\": \\\"(.+\\.mp4)", 1, "")
            if(mp4Link.isNotEmpty()) {
                LinkPlay(
                    mp4Link,
                    "[${AnimeSource.ANIMEHAY.getAnimeSourceCode()}][DR]"
                ).apply {
                    probe()
                    if(this.quality > 0)
                        links.add(this)
                }
            } else {
                // The capture spans newlines up to the first "]". If nothing is found, the result
                // is "", JSONArray throws, and the catch returns an empty list.
                val sources = html.findGroupOrDefault("sources\\\": (\\[(\\n|[^\\]])+\\])", 1, "")

                val file = JSONArray(sources).getJSONObject(0).getString("file")
                if(file.contains("m3u8")) {
                    val doc = AnimeHayClient.instance.pageSync(file, referer).execute().body()
                    val m3u8 = doc!!.string()
                    // Each stream entry's height becomes the quality, and the URI on the next line
                    // is resolved against the master playlist URL. For example,
                    // RESOLUTION=1280x720 followed by "720/index.m3u8" under ".../a/master.m3u8"
                    // gives quality 720 and ".../a/720/index.m3u8".
                    val p = Pattern.compile("#EXT-X-STREAM-INF.+RESOLUTION=\\d+x(\\d+).*\\n(.+)").matcher(m3u8)
                    while(p.find())
                    {
                        val quality = p.group(1).toInt()
                        val fileM3u8 = URL(URL(file), p.group(2)).toString()
                        links.add(LinkPlay(fileM3u8, "[${AnimeSource.ANIMEHAY.getAnimeSourceCode()}][ST]", quality = quality, referer = referer))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return links
    }

    /**
     * Requests url and uses the URL of the request that actually ended the call, which may differ
     * from url after redirects. From it comes the scheme and host, plus everything after the first
     * "id=". A host H with id=abc yields H/hls/abc/abc.playlist.m3u8, fetched with the final URL
     * as referer.
     */
    fun fetchP2pLinks(url: String, referer: String, emitter: Emitter<List<LinkPlay>>) {
        try {
            val video = AnimeHayClient.instance.pageSync(url, referer).execute()
            val finalUrl = video.raw().request.url.toUrl().toString()
            if (finalUrl.isNotEmpty()) {
                val baseUrl = finalUrl.findMatchOrDefault("https?:\\/\\/[^\\/]+")
                val id = finalUrl.findMatchOrDefault("(?<=id\\=).+")
                val playlistUrl = "$baseUrl/hls/$id/$id.playlist.m3u8"
                val m3u8 = AnimeHayClient.instance.pageSync(playlistUrl, finalUrl).execute()

                // This pattern is stricter than the one in parseLinkPlays: BANDWIDTH must come
                // right after the colon and be followed directly by RESOLUTION.
                val p = Pattern.compile("#EXT-X-STREAM-INF:BANDWIDTH=\\d+,RESOLUTION=\\d+x(\\d+).*\\n(.+)")
                    .matcher(m3u8.body()!!.string())
                val list = mutableListOf<LinkPlay>()
                while (p.find()) {
                    val quality = p.group(1).toInt()
                    // The variant path is appended to baseUrl as text instead of being resolved.
                    val fileM3u8 = baseUrl + p.group(2)
                    list.add(
                        LinkPlay(
                            fileM3u8, "[${AnimeSource.ANIMEHAY.getAnimeSourceCode()}][P2P]",
                            quality = quality,
                            referer = finalUrl
                        )
                    )
                }
                // Emits the list even when it is empty. A failure emits nothing, and onComplete is
                // never called here because the caller owns the emitter.
                emitter.onNext(list)
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    override fun getAnimeSource(): AnimeSource {
        return AnimeSource.ANIMEHAY
    }

    /**
     * Builds sections from the menu of the page: the nested ul.ah-ulsm lists are matched by index
     * with the a.non-routed headers. Each list adds a header section and then one Category per
     * link. Exactly one list is emitted before completion, and it is empty if the body is null or
     * anything throws, including a missing menu node or more lists than headers.
     */
    override fun loadCategoriesAsync(): Observable<List<CategorySection>> = Observable.create { emitter ->
        try {
            val listEntry = mutableListOf<CategorySection>()
            val listBody = AnimeHayClient.instance.pageSync("${AnimeHayClient.BASE_URL}/phim-moi-cap-nhap", "").execute().body()
            listBody?.let { body ->
                val soup = Jsoup.parse(body.string())
                val categoriesNode = soup.selectFirst("ul.nav > ul.ah-ulsm")
                val lists = categoriesNode!!.select("ul.ah-ulsm > ul.ah-ulsm")
                val headers = categoriesNode!!.select("a.non-routed")
                lists.forEachIndexed { index, element ->
                    val range = createListColorCategory()
                    val rangeMax = range.size - 1
                    val title = headers[index].text()
                    listEntry.add(CategorySection(true, title))
                    element.select("a").forEach { a ->
                        listEntry.add(
                            CategorySection(
                                Category(
                                    a.attr("href"),
                                    a.text(),
                                    range[(0..rangeMax).random()]
                                )
                            )
                        )
                    }
                }
                emitter.onNext(listEntry)
            } ?: emitter.onNext(emptyList())
        } catch (e: Exception) {
            e.printStackTrace()
            emitter.onNext(emptyList())
        }
        emitter.onComplete()
    }

    /**
     * anime.id is used as the page URL. If anything throws, the input anime is returned unchanged.
     */
    override fun loadDetail(anime: Anime): Anime {
        return try {
            val html = AnimeHayClient.instance.pageSync(anime.id, AnimeHayClient.BASE_URL).execute().body()!!.string()
            AnimeParser.fillAnimeDetails(html, anime)
        } catch (e: Exception) {
            e.printStackTrace()
            anime
        }
    }

    /**
     * Always empty. Links arrive only through loadLinkPlaySync.
     */
    override fun loadLinkPlayList(episode: Episode, anime: Anime?): List<LinkPlay> {
        return emptyList()
    }

    /**
     * episode.id serves as both the page URL and the referer. The batch from parseLinkPlays is
     * emitted first, even when empty, and the iframes are scanned after it.
     */
    override fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            val html = AnimeHayClient.instance.pageSync(episode.id, episode.id)
                .execute()
                 .body()!!.string()
            val links = parseLinkPlays(html, episode.id)
            emitter.onNext(links)

            //fetch iframe
            val iframes = Pattern.compile("<iframe[^<]+<\\/iframe>").matcher(html)

            while (iframes.find()) {
                val ifr = iframes.group()
                val src = ifr.findGroupOrDefault("src=\"([^\"]+)", 1, "")
                if(src.isNotEmpty()) {
                    // A src with a /play/<segment> path goes to fetchP2pLinks. A streamvn or
                    // moekawaii src becomes one playable link labelled with its extractDomainCode.
                    // Any other src adds nothing.
                    val id = src.findGroupOrDefault("\\/play\\/([^\\/]+)", 1, "")
                    if (id.isNotEmpty()) {
                        fetchP2pLinks(src, episode.id, emitter)
                    }
                    else if(src.contains("playhydrax")) {
                        val v = src.findGroupOrDefault("v=(.+)", 1, "")

                    }
                    else if(src.contains("streamvn")||src.contains("moekawaii")) {
                        emitter.onNext(listOf(
                            LinkPlay("$src", "[${getAnimeSource().getAnimeSourceCode()}][${src.extractDomainCode()}]", referer = episode.id, isPlayable = true)))
                    }
                }
            }
        } catch (e: Exception) {
            logException(e)
        }
    }
}
