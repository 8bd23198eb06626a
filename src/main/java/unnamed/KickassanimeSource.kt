/*
 * Scrapes pages through Kickassanime.instance. searchSync and loadDetail cut JSON out of script
 * text, and loadLinkPlaySync follows an episode's link1 to link4 servers and then its ext_servers
 * list. Each nested page is fetched with the page before it as Referer and passed down through
 * parseServerLinks, parseIframeLinks, parseBase64Sources, parseHlsPlaylist or parseSourcesJson.
 * Each of these pushes its LinkPlay lists to the shared emitter as soon as it has them, so one
 * episode can produce many onNext calls. Every method catches and logs its own exceptions, so a
 * failure ends only that method's remaining work and its caller carries on.
 */
package unnamed

import android.util.Base64
import io.reactivex.Emitter
import java.net.URL
import java.net.URLDecoder
import java.util.Locale
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

class KickassanimeSource : AnimeLoader() {
    /**
     * Episodes are filled in by loadDetail; the html argument is not read.
     */
    override fun loadListEpisodeSync(anime: Anime, html: String?): List<Episode> {
        return anime.episodes
    }

    override fun searchSync(keyword: String): List<Anime> {
        // On any exception the list is returned with only the entries parsed before the failure,
        // which can mean none.
        val result = ArrayList<Anime>()
        try {
            val response = Kickassanime.instance.search(keyword).execute()
            val html = response.body()!!
            // Group 1 runs from the first '[' after "animes" to the last ']' on that line, because
            // '.' does not cross line breaks.
            val json = findGroup(html.string(), "animes.+?(\\[.+\\])", 1)
            val obj = JSONArray(json)
            var i = 0
            val len = obj.length()
            // The len > 0 guard stops the do-while from reading index 0 of an empty array.
            if (len > 0) {
                do {
                    val item = obj.getJSONObject(i++)
                    val link = Kickassanime.baseUrl + item.getString("slug")
                    val title = item.getString("name")
                    // The image and poster fields are joined with no separator to form the
                    // thumbnail address.
                    val thumb = item.getString("image") + item.getString("poster")
                    val anime = Anime(link, title, thumb, false, "", animeSource = getAnimeSource())
                    result.add(anime)
                } while (i < len)
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return result
    }

    /**
     * Fetches an iframe page, turns its sources literal into a JSON array, and emits a single list
     * holding every file, tagged EB. Labels are not read.
     */
    fun parseSourcesJson(iframeUrl: String, referer: String, emitter: Emitter<List<LinkPlay>>) {
        try {
            val response = Kickassanime.instance.pageSync(iframeUrl, referer).execute()
            val body = response.body()!!
            val html = body.string()
            // the sources array is a JS literal, so it is turned into valid JSON first
            val sources = findGroup(html, "sources:(\\[.+\\])", 1)
                    .replace("},]", "}]")
                    .replace("'", "\"")
                    .replace("file:", "\"file\":")
                    .replace("label:", "\"label\":")
            val links = ArrayList<LinkPlay>()
            val arr = JSONArray(sources)
            var i = 0
            val len = arr.length()
            if (len > 0) {
                do {
                    val item = arr.getJSONObject(i++)
                    val link = item.getString("file")
                    links.add(LinkPlay(link, "[" + getAnimeSource().getAnimeSourceCode() + "][EB]"))
                } while (i < len)
            }
            // Emitted once, even when the list is empty. Nothing is emitted if parsing throws
            // first.
            emitter.onNext(links)
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }

    /**
     * Fetches a master playlist and emits one LinkPlay per variant, each carrying its height and
     * the referer for playback.
     */
    fun parseHlsPlaylist(sourceLink: String, referer: String, emitter: Emitter<List<LinkPlay>>) {
        try {
            val links = ArrayList<LinkPlay>()
            val response = Kickassanime.instance.pageSync(sourceLink, referer).execute()
            val body = response.body()!!
            val playlist = body.string()
            // For RESOLUTION=1280x720, group 1 is "720" and group 2 is the variant line after that
            // tag line, resolved against the playlist's URL.
            val heightMatcher = Pattern.compile("#EXT-X-STREAM-INF.+RESOLUTION=\\d+x(\\d+).*\\n(.+)")
                    .matcher(playlist)
            // A stream tag without RESOLUTION does not match, so that variant is skipped.
            while (heightMatcher.find()) {
                val height = heightMatcher.group(1)!!.toInt()
                // An absolute variant line stays as it is. A relative one takes the playlist's
                // directory.
                val link = URL(URL(sourceLink), heightMatcher.group(2)).toString()
                val name = "[" + getAnimeSource().getAnimeSourceCode() + "][HLS]"
                links.add(LinkPlay(link, name, height, referer = referer))
            }
            emitter.onNext(links)
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }

    /**
     * Handles two page shapes: a JSON sources array of iframe srcs, or a select#location list of
     * mirror pages.
     */
    fun parseServerLinks(iframeUrl: String, referer: String, emitter: Emitter<List<LinkPlay>>) {
        try {
            val response = Kickassanime.instance.pageSync(iframeUrl, referer).execute()
            val html = response.body()!!
            val htmlString = html.string()
            val jssources = findGroup(htmlString, "sources.+?(\\[.+\\])", 1)
            if (jssources.length > 0) {
                val arr = JSONArray(jssources)
                var i = 0
                val len = arr.length()
                if (len > 0) {
                    do {
                        val item = arr.getJSONObject(i++)
                        // Each src is followed with the current iframeUrl as its Referer.
                        parseIframeLinks(item.getString("src"), iframeUrl, emitter)
                    } while (i < len)
                }
            } else {
                val select = Jsoup.parse(htmlString).select("select#location")
                for (option in select.select("option")) {
                    val link = ArrayList<LinkPlay>()
                    val optValue = option.attr("value")
                    // Each option value is a mirror page, fetched with iframeUrl as Referer.
                    val resp = Kickassanime.instance.pageSync(optValue, iframeUrl).execute()
                    val respHtml = resp.body()!!
                    // Group 3 is the quoted argument of Base64.decode(...) or atob(...). The
                    // decoded markup is then searched for anchors with http hrefs.
                    val matchBase64 = findGroup(respHtml.string(), "(Base64\\.decode|atob)\\((\"|')([^'\"]+)", 3)
                    val decoded = String(Base64.decode(matchBase64, Base64.DEFAULT))
                    val linkMatcher = Pattern.compile("<a[^><]+href=\"(http[^\"]+)[^<]+<\\/a>").matcher(decoded)
                    while (linkMatcher.find()) {
                        val name = linkMatcher.group()
                        // The quality comes from the whole anchor text, so "720p" gives 720. When
                        // no listed quality appears, the fallback "480" is used.
                        val height = findGroup(name!!, "(144|240|360|480|720|1080)p", 1, "480").toInt()
                        val label = linkMatcher.group(1)
                        val source = "[" + getAnimeSource().getAnimeSourceCode() + "][DR]"
                        // The variable label actually holds the href from group 1, and that href
                        // becomes the link.
                        link.add(LinkPlay(label, source, height))
                    }
                    // One onNext call per option, even when no anchor matched.
                    emitter.onNext(link)
                }
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }

    fun parseKickassServers(html: String, referer: String, emitter: Emitter<List<LinkPlay>>) {
        try {
            LogUtil.logMessage("KAA", html)
            // Captures the first flat array after ext_servers. [^\[]+ cannot contain '[', so a
            // nested array does not match.
            val json = findGroup(html, "ext_servers[^\\[]+(\\[[^\\[]+\\])", 1)
            val extArr = JSONArray(json)
            var i = 0
            val len = extArr.length()
            if (len > 0) {
                do {
                    val item = extArr.getJSONObject(i++)
                    val link = item.getString("link")
                    val name = item.getString("name")
                    // matches() needs the whole name to equal one of these. The i++ has already
                    // run, so continue moves on to the next item.
                    if (name.matches("Streamango|Oload|OpenUpload".toRegex())) continue
                    // The embed URL is the URL-decoded data parameter of the server link.
                    val embedUrl = URLDecoder.decode(findGroup(link, "data=([^&]+)", 1), "UTF-8")
                    LogUtil.logMessage("KICKASSANIME", embedUrl)
                    if (embedUrl.length > 0) {
                        // Embeds outside this one host are emitted directly as playable, tagged
                        // with extractDomainCode.
                        if (!embedUrl.contains("gogo-play.net")) {
                            emitter.onNext(listOf(LinkPlay(embedUrl, "[" + getAnimeSource().getAnimeSourceCode() + "][" + extractDomainCode(embedUrl) + "]", isPlayable = true)))
                        } else {
                            // On that host, the embed page lists servers as li.linkserver, and
                            // each data-video URL on the same host goes to parseSourcesJson with
                            // embedUrl as Referer.
                            val resp = Kickassanime.instance.pageSync(embedUrl, referer).execute()
                            val respHtml = resp.body()!!
                            val respSelect = Jsoup.parse(respHtml.string()).select("li.linkserver")
                            for (opt in respSelect) {
                                val serverUrl = opt.attr("data-video")
                                if (serverUrl.contains("gogo-play.net")) {
                                    parseSourcesJson(serverUrl, embedUrl, emitter)
                                } else {
                                    emitter.onNext(listOf(LinkPlay(serverUrl, "[" + getAnimeSource().getAnimeSourceCode() + "][" + extractDomainCode(serverUrl) + "]", referer = embedUrl, isPlayable = true)))
                                }
                            }
                        }
                    }
                } while (i < len)
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }

    /**
     * Fetches an iframe, then either follows a nested iframe or decodes inline Base64 scripts. If
     * neither is present, nothing is emitted.
     */
    fun parseIframeLinks(iframeLink: String, iframeUrl: String, emitter: Emitter<List<LinkPlay>>) {
        try {
            val resp = Kickassanime.instance.pageSync(iframeLink, iframeUrl).execute()
            val iframeHtml = resp.body()!!
            val html = iframeHtml.string()
            val doc = Jsoup.parse(html)
            // Keeps everything from the scheme up to the last '/' before any query string.
            val baseUrl = findMatch(iframeLink, "https?:\\/\\/[^?]+\\/")
            if (doc.selectFirst("iframe") != null) {
                // The nested src is treated as relative to that directory and fetched with
                // iframeLink as Referer.
                val iframesrc = baseUrl + doc.selectFirst("iframe")!!.attr("src")
                val iframeResponse = Kickassanime.instance.pageSync(iframesrc, iframeLink).execute()
                val iframeHtml2 = iframeResponse.body()!!
                parseBase64Sources(iframeHtml2.string(), iframesrc, emitter)
            } else if (html.contains("Base64.decode")) {
                parseBase64Sources(html, iframeLink, emitter)
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }

    /**
     * Checks the decoded markup in order: first an m3u8 <source>, then a sources array, then an
     * m3u8 URL after a file key. Only the first case that matches is handled.
     */
    fun parseBase64Sources(html: String, iframeLink: String, emitter: Emitter<List<LinkPlay>>) {
        try {
            // the player markup is split over several Base64-encoded script parts
            val base64Matcher = Pattern.compile("Base64\\.decode\\(\"([^\"]+)").matcher(html)
            val builder = StringBuilder()
            while (base64Matcher.find()) {
                builder.append(String(Base64.decode(base64Matcher.group(1), Base64.DEFAULT)))
            }
            val decoded = builder.toString()
            val driveSrc = findGroup(decoded, "<source.+src=\"([^\"]+)", 1)
            if (driveSrc.length > 0 && driveSrc.contains("m3u8")) {
                parseHlsPlaylist(driveSrc, iframeLink, emitter)
            } else if (findGroup(decoded, "sources.+(\\[.+\\])", 1).length > 0) {
                // Only the file and label keys are quoted before parsing.
                val src = findGroup(decoded, "sources.+(\\[.+\\])", 1)
                        .replace("file:", "\"file\":")
                        .replace("label:", "\"label\":")
                val srcArr = JSONArray(src)
                val links = ArrayList<LinkPlay>()
                var x = 0
                val lx = srcArr.length()
                if (lx > 0) {
                    do {
                        val item = srcArr.getJSONObject(x++)
                        val file = item.getString("file")
                        val name = item.getString("label")
                        // Takes the first run of digits in the label, so "720p" gives 720. A label
                        // with no digits falls back to "480".
                        val height = findMatch(name, "\\d+", "480").toInt()
                        // Skips entries whose file is empty or does not start with http. The loop
                        // condition is still checked afterwards.
                        if (file.length <= 0 || !file.startsWith("http")) continue
                        links.add(LinkPlay(file, "[" + getAnimeSource().getAnimeSourceCode() + "][DR]", height))
                    } while (x < lx)
                }
                emitter.onNext(links)
            } else if (findGroup(decoded, "file[^\"]+\"(http[^\"]+)", 1).length > 0) {
                val videoSrc = findGroup(decoded, "file[^\"]+\"(http[^\"]+)", 1)
                if (videoSrc.length > 0 && videoSrc.contains("m3u8")) parseHlsPlaylist(videoSrc, iframeLink, emitter)
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }

    /**
     * Reads the appData object from the anime page and fills in isMovie, year and episodes on the
     * same Anime instance.
     */
    override fun loadDetail(anime: Anime): Anime {
        try {
            val response = Kickassanime.instance.pageSync(anime.id).execute()
            val body = response.body()!!
            // The object runs from the first '{' to the last '}' before any '|', and it may cross
            // line breaks.
            val script = findGroup(body.string(), "appData[^\\{,]+(\\{[^|]+\\})", 1)
            LogUtil.logMessage("KICKASS", script)
            val obj = JSONObject(script)
            val search = obj.getJSONObject("anime")
            // True for any type that contains "movie" in any case, such as "Movie".
            anime.isMovie = search.getString("type").lowercase(Locale.ROOT).contains("movie")
            // The year is the first run of four digits in startdate.
            anime.year = findMatch(search.getString("startdate"), "\\d{4}")
            val episodes = ArrayList<Episode>()
            val epsArr = search.getJSONArray("episodes")
            var i = 0
            val len = epsArr.length()
            if (len > 0) {
                do {
                    val item = epsArr.getJSONObject(i++)
                    val epNumber = item.getString("num")
                    val epLink = Kickassanime.baseUrl + item.getString("slug")
                    episodes.add(Episode(epLink, epNumber))
                } while (i < len)
            }
            // Assigned only after every episode parses. If an exception occurs, the Anime is
            // returned with the old episodes and with any fields already set.
            anime.episodes = episodes
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return anime
    }

    /**
     * The episode page is fetched with anime.id as Referer. Its links are then followed with
     * episode.id as Referer.
     */
    override fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            val resp = Kickassanime.instance.pageSync(episode.id, anime.id).execute()
            val respHtml = resp.body()!!
            val html = respHtml.string()
            // Matches the "episode" object up to its last '}' before any '['.
            val epObj = JSONObject(findGroup(html, "episode\":(\\{[^\\[]+\\})", 1))
            val lnk1 = epObj.getString("link1")
            // org.json getString throws when a key is missing, which skips the remaining links and
            // the ext servers.
            if (lnk1.length > 0) parseServerLinks(lnk1, episode.id, emitter)
            val lnk2 = epObj.getString("link2")
            if (lnk2.length > 0) parseServerLinks(lnk2, episode.id, emitter)
            val lnk3 = epObj.getString("link3")
            if (lnk3.length > 0) parseServerLinks(lnk3, episode.id, emitter)
            val lnk4 = epObj.getString("link4")
            if (lnk4.length > 0) parseServerLinks(lnk4, episode.id, emitter)
            LogUtil.logMessage("LINKS", "$lnk1 $lnk2, $lnk3 $lnk4")
            // Ext servers are read from the same episode HTML, after all four numbered links.
            parseKickassServers(html, episode.id, emitter)
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }

    /**
     * Its getAnimeSourceCode() value is the first bracketed tag in every LinkPlay name built here.
     */
    override fun getAnimeSource(): AnimeSource = AnimeSource.KICKASSANIME
}
