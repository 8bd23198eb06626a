/*
 * Runs the loader of each of fourteen sources through search, detail, episode list and
 * first-episode links, each against its own local MockWebServer, and checks titles, episode names
 * and link URLs. The one-time setup starts every server. It then writes a settings file that maps
 * each source's lowercased name to its server's base URL and loads it into AppSettings. Each test
 * first registers its pages with serve in a shared map keyed by port and path, then calls walk.
 * The dispatcher reads that map on every request, so pages must be in place before walk runs.
 */
package unnamed

import android.util.Base64
import java.io.File
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.api.AnimeSource.*
import xyz.gl.goanime.model.Anime

/** Each loader of these sources, through getLoader, reads small pages that a local server serves on its setting. */
// The site clients keep the URL they first read; an own instrumentation config gives this class its
// own sandbox, so clients that other test classes built on their servers are not reused here.
@Config(instrumentedPackages = ["unnamed.sourceloadersb"])
@RunWith(RobolectricTestRunner::class)
class SourceLoadersBTest {

    /**
     * These live in the companion so the servers, pages and start flag outlive the per-test
     * instance JUnit creates, and setup happens once for the class.
     */
    companion object {
        /**
         * A key joins the port's digits and a path, e.g. port 40123 and "/naruto-1" give
         * "40123/naruto-1". Because every server has its own port, two sources can serve the same
         * path without clashing, and serving a key again replaces its page.
         */
        private val pages = HashMap<String, String>()
        /**
         * There is one server per listed source. getValue throws for a source not in this list, so
         * serve and base work only for these fourteen.
         */
        private val servers = listOf(GOGOANIME, GOGOANIME2, SITE_9ANIME, THEWATCHCARTOONONLINE, WCOSTREAM, CRUNCHYROLL,
            CRUNCHYROLLFREE, MASTERANI, ANIME7, ANIMEFRENZY, APP_9ANIME, CHIAANIME, MYANIMELIST, NIGHTANIME).associateWith { MockWebServer() }
        /**
         * This is set only after the settings are loaded, so the early return in setup skips only
         * a setup that ran to its end.
         */
        private var started = false
    }

    private fun base(source: AnimeSource) = "http://127.0.0.1:${servers.getValue(source).port}"

    /**
     * Replacing BASE makes absolute URLs inside a page point back at the same source's server, as
     * the search endpoint and stream URLs served in later tests need.
     */
    private fun serve(source: AnimeSource, vararg routes: Pair<String, String>) =
        routes.forEach { pages[servers.getValue(source).port.toString() + it.first] = it.second.replace("BASE", base(source)) }

    @Before
    fun pointSourcesHere() {
        // Setup runs before every test but returns at once after the first full pass, so the
        // servers start once and the settings file is written once.
        if (started) return
        servers.values.forEach { server ->
            server.dispatcher = object : Dispatcher() {
                // The full path with its query is tried first, then the encoded path alone, so a
                // route served without a query answers any query: the "/search" route in serveWco
                // matches whatever keyword the loader sends. Anything unserved gets a 404, as the
                // first episode page in chiaanime does.
                override fun dispatch(request: RecordedRequest): MockResponse =
                    (pages["${server.port}${request.path}"] ?: pages["${server.port}${request.requestUrl!!.encodedPath}"])
                        ?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
            }
            // Port 0 lets the system pick a free port, so each server gets its own port and with
            // it its own keys in pages.
            server.start(InetAddress.getByName("127.0.0.1"), 0)
        }
        // Each key is a lowercased enum name such as "gogoanime". The token "tok" reappears as
        // token=tok in the animefrenzy routes, and the encoded key1/key2 pair reappears as
        // key1=k1&key2=k2 in the app9anime routes, so those routes match only if the loaders read
        // these settings.
        val settings = JSONObject(servers.keys.associate { it.name.lowercase() to base(it) }).put("animefrenzy_cf", "tok")
            .put("config_9anime", Base64.encodeToString("""{"key1":"k1","key2":"k2"}""".toByteArray(), Base64.NO_WRAP))
        // The property has to be set before AppSettings.load, which finds the settings file
        // through it.
        System.setProperty("goanime.settings", File.createTempFile("settings", ".json").apply { writeText(settings.toString()) }.path)
        AppSettings.load(RuntimeEnvironment.getApplication()) {}
        started = true
    }

    /**
     * Keeps what each step of walk produced, for assertWalk and the extra checks in the tests.
     */
    private class Walk(val found: List<Anime>, val anime: Anime, val links: List<String>)

    /** Search, detail of the first hit, its episodes, the links of its first episode. */
    private fun walk(source: AnimeSource, keyword: String): Walk {
        val loader = AnimeLoader.getLoader(source)
        /**
         * The first hit is taken without a check, so an empty search fails here with an index
         * error before any assertion runs.
         */
        val found = loader.searchSync(keyword)
        val anime = loader.loadDetail(found[0])
        /**
         * The episodes are stored on the anime before loadLinkPlays is asked for index 0, the
         * first of them.
         */
        anime.episodes = loader.loadListEpisodeSync(anime, null).toMutableList()
        /**
         * toList collects every emission of the link stream, blockingGet waits until it completes,
         * and flatten joins the emitted lists in order before only the URLs are kept.
         */
        return Walk(found, anime, loader.loadLinkPlays(anime, 0).toList().blockingGet().flatten().map { it.url })
    }

    /**
     * Whole lists are compared, so the order and the count of titles, episode names and links must
     * match exactly.
     */
    private fun assertWalk(w: Walk, titles: List<String>, episodes: List<String>, links: List<String>) {
        assertEquals(titles, w.found.map { it.title })
        assertEquals(episodes, w.anime.episodes.map { it.name })
        assertEquals(links, w.links)
    }

    @Test
    fun gogoanime() {
        // Expected titles drop the " (Dub)" suffix, and episode names keep only their number,
        // "Episode 1" → "1". The protocol-relative "//vidstream.host/e/1" is expected back with
        // https.
        serve(GOGOANIME, "/search.html?keyword=naruto" to """<ul class="items">
            <li><a href="/category/naruto"><img src="1.jpg"></a><p class="name">Naruto (Dub)</p><p class="released">2002</p></li>
            <li><a href="/category/naruto-movie"><img src="2.jpg"></a><p class="name">Naruto Movie</p></li></ul>""",
            "/category/naruto" to """<div class="animeDetail-tags">Series 2002</div>
            <div id="list_all_ep"><a href="/naruto-1">Episode 1</a><a href="/naruto-2">Episode 2</a></div>""",
            "/naruto-1" to """<ul><li data-video="//vidstream.host/e/1">Vidstream</li></ul>""")
        val w = walk(GOGOANIME, "naruto")
        assertWalk(w, listOf("Naruto", "Naruto Movie"), listOf("1", "2"), listOf("https://vidstream.host/e/1"))
        assertEquals("2002" to false, w.anime.year to w.anime.isMovie)
    }

    @Test
    fun gogoanime2() {
        // walk passes "Bleach" but the route holds "bleach", and the dispatcher matches paths
        // exactly. The page is therefore found only when the loader lowercases the keyword; the
        // anime7 and animefrenzy routes check the same.
        serve(GOGOANIME2, "/search.html?keyword=bleach" to """<div class="bl-box"><a href="/anime/bleach" title="Bleach (Dub)">B</a></div>
            <div class="bl-box"><a href="/anime/bleach-movie" title="Bleach Movie">B</a></div>""",
            "/anime/bleach" to """<div class="animeDetail-tags">Series 2004</div>
            <div id="list_all_ep"><a href="/watch/bleach-1">Episode 1</a><a href="/watch/bleach-2">Episode 2</a></div>""",
            "/watch/bleach-1" to """<script>var ctk = 'c1';</script><select class="form-control"><option sv="3" value="/w?ep=e11">S</option></select>""",
            "/ajax/anime/load_episodes_v2?s=3" to """{"value": "<iframe src=\"https://vod.host/e/11\"></iframe>"}""")
        val w = walk(GOGOANIME2, "Bleach")
        // The only link comes from the ajax route, reached through the option's sv="3" as s=3,
        // whose JSON value holds the iframe.
        assertWalk(w, listOf("Bleach", "Bleach Movie"), listOf("1", "2"), listOf("https://vod.host/e/11"))
        // isDub is checked on the search hit, whose title carried " (Dub)".
        assertEquals(true, w.found[0].isDub)
    }

    @Test
    fun site9anime() {
        // The results arrive as HTML inside the JSON html field. The episodes come from
        // "/watch/bleach", the page the first hit links to, and the expected isMovie values pair
        // "TV 2004" with false and "Movie 2006" with true.
        serve(SITE_9ANIME, "/ajax/anime/search?keyword=bleach" to """{"html": "<a href=\"/watch/bleach\"><h3 class=\"film-name\">Bleach (Dub)</h3><div class=\"film-infor\">TV 2004</div></a><a href=\"/watch/bleach-movie\"><h3 class=\"film-name\">Bleach Movie</h3><div class=\"film-infor\">Movie 2006</div></a>"}""",
            "/watch/bleach" to """<a class="eps-item" href="/watch/bleach/ep-1">1</a><a class="eps-item" href="/watch/bleach/ep-2">2</a>""",
            "/watch/bleach/ep-1" to """<div id="servers-list"><ul><li class="nav-item"><a data-embed="https://vidstream.pro/e/1">Vidstream</a></li></ul></div>""")
        val w = walk(SITE_9ANIME, "bleach")
        assertWalk(w, listOf("Bleach", "Bleach Movie"), listOf("1", "2"), listOf("https://vidstream.pro/e/1"))
        assertEquals(listOf(false, true), w.found.map { it.isMovie })
    }

    /** A WCO episode page hides its player in Base64 parts, each a character code plus the offset after the list. */
    private fun serveWco(source: AnimeSource) {
        // Each character of the iframe tag becomes the quoted Base64 of its code plus 7 written as
        // decimal text, e.g. '<' (code 60) becomes the encoding of "67". Joined with commas, the
        // parts form the array in the episode page.
        val parts = """<iframe src="/player.php?v=1"></iframe>""".map {
            "\"" + Base64.encodeToString((it.code + 7).toString().toByteArray(), Base64.NO_WRAP) + "\""
        }
        serve(source, "/search" to """<div class="cerceve"><a href="/anime/ben-10">Ben 10 English Subbed</a></div>
            <div class="cerceve"><a href="/anime/ben-10-omniverse">Ben 10 Omniverse</a></div>""",
            "/anime/ben-10" to """<a class="sonra" href="/ben-10-episode-1">Ben 10 Episode 1</a><a class="sonra" href="/ben-10-episode-2">Ben 10 Episode 2</a>""",
            "/ben-10-episode-1" to "<script>var p = [${parts.joinToString(", ")}]; run(7);</script>",
            "/player.php?v=1" to """<script>${'$'}.get("/getvid?x=1", function(d) { file = server+'/ben.mp4'; });</script>""",
            "/getvid?x=1" to """{"cdn": "https://cdn.host", "enc": "?e=1", "hd": "?h=1"}""")
    }

    @Test
    fun wcostream() {
        // Both serveWco tests register the same pages, each under its own server's port.
        serveWco(WCOSTREAM)
        assertWalk(walk(WCOSTREAM, "ben 10"), listOf("Ben 10", "Ben 10 Omniverse"), listOf("1", "2"),
            listOf("https://cdn.host/ben.mp4?e=1", "https://cdn.host/ben.mp4?h=1"))
    }

    @Test
    fun thewatchcartoononline() {
        serveWco(THEWATCHCARTOONONLINE)
        assertWalk(walk(THEWATCHCARTOONONLINE, "ben 10"), listOf("Ben 10", "Ben 10 Omniverse"), listOf("1", "2"),
            listOf("https://cdn.host/ben.mp4?e=1", "https://cdn.host/ben.mp4?h=1"))
    }

    /**
     * The detail, episode and playlist pages are shared by both sources that call this; only the
     * search route differs. Of the two streams, only the enUS one's playlist is served. Its
     * variants are the expected links in playlist order: the absolute 720 URL as written, and the
     * relative "360.m3u8" resolved against the playlist's server.
     */
    private fun serveCrunchyrollPages(source: AnimeSource, search: Pair<String, String>) = serve(source, search,
        "/naruto" to """<ul><li class="season"><ul><li class="group-item"><a href="/naruto/e1">N</a><span class="series-title">Episode 1</span></li>
            <li class="group-item"><a href="/naruto/e2">N</a><span class="series-title">Episode 2</span></li></ul></li></ul>""",
        "/naruto/e1" to """<script>vilos.config.media = {"streams":[{"hardsub_lang":"enUS","format":"adaptive_hls","url":"BASE/master.m3u8"},{"hardsub_lang":"frFR","format":"adaptive_hls","url":"BASE/fr.m3u8"}],"subtitles":[]};</script>""",
        "/master.m3u8" to "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1,RESOLUTION=1280x720,FRAME-RATE=24\nhttps://cdn.host/720.m3u8\n" +
                "#EXT-X-STREAM-INF:BANDWIDTH=1,RESOLUTION=640x360,FRAME-RATE=24\n360.m3u8\n")

    /**
     * The JSON is left without its closing ]} so each search route can close it, one after adding
     * a third candidate.
     */
    private val candidates = """{"data":[{"link":"/naruto","name":"Naruto","type":"Series","id":"1"},{"link":"/naruto-shippuden","name":"Naruto Shippuden","type":"Series","id":"2"}"""

    @Test
    fun crunchyroll() {
        serveCrunchyrollPages(CRUNCHYROLL, "/ajax/?req=RpcApiSearch_GetSearchCandidates" to
                "/*-secure-\n$candidates,{\"link\":\"/bleach\",\"name\":\"Bleach\",\"type\":\"Series\",\"id\":\"3\"}]}\n*/")
        assertWalk(walk(CRUNCHYROLL, "naruto"), listOf("Naruto", "Naruto Shippuden"), listOf("1", "2"),
            listOf("https://cdn.host/720.m3u8", "${base(CRUNCHYROLL)}/360.m3u8"))
    }

    @Test
    fun crunchyrollfree() {
        serveCrunchyrollPages(CRUNCHYROLLFREE, "/search?keyword=naruto" to "$candidates]}")
        assertWalk(walk(CRUNCHYROLLFREE, "naruto"), listOf("Naruto", "Naruto Shippuden"), listOf("1", "2"),
            listOf("https://cdn.host/720.m3u8", "${base(CRUNCHYROLLFREE)}/360.m3u8"))
    }

    @Test
    fun masterani() {
        // The detail page carries no year, so the "2002" checked below can only come from the
        // search title "Naruto (2002)", which the expected titles show without its year.
        serve(MASTERANI, "/search?q=naruto" to """<div class="movie-img"><a href="/anime/naruto"></a><div class="movie-title">Naruto (2002)</div></div>
            <div class="movie-img"><a href="/anime/naruto-shippuden"></a><div class="movie-title">Naruto Shippuden (2007)</div></div>""",
            "/anime/naruto" to """<div class="season"><a href="/naruto/ep-1">Episode 1</a><a href="/naruto/ep-2">Episode 2</a></div>""",
            "/naruto/ep-1" to """<iframe src="https://embed.host/e/1"></iframe>""")
        val w = walk(MASTERANI, "naruto")
        assertWalk(w, listOf("Naruto", "Naruto Shippuden"), listOf("1", "2"), listOf("https://embed.host/e/1"))
        assertEquals("2002", w.anime.year)
    }

    @Test
    fun anime7() {
        // The home page gives the search endpoint with JSON-escaped slashes and the nonce n1. The
        // search route matches only if the loader unescapes that URL and sends the nonce. Episodes
        // are listed by the hit's key "101" as id=101, with ide empty and pstart=1.
        serve(ANIME7, "/" to """<script>var s = {"api":"BASE\/api\/search\/","nonce":"n1"};</script>""",
            "/api/search/?keyword=naruto&nonce=n1" to """{"101": {"title": "Naruto (Dub)", "url": "BASE/naruto", "extra": {"date": "2002 series"}},
                "102": {"title": "Naruto Movie", "url": "BASE/naruto-movie", "extra": {"date": "2004"}}}""",
            "/load-list-episode/?ide=&pstart=1&id=101" to """<a href="/naruto-episode-1">EP 1</a><a href="/naruto-episode-2">EP 2</a>""",
            "/naruto-episode-1" to """<div class="servername"><span data-video="//mp4upload.com/e/1">Mp4upload</span></div>""")
        val w = walk(ANIME7, "Naruto")
        assertWalk(w, listOf("Naruto", "Naruto Movie"), listOf("1", "2"), listOf("https://mp4upload.com/e/1"))
        // The title carried " (Dub)", and its date "2002 series" is expected not to mark the anime
        // as a movie.
        assertEquals(true to false, w.anime.isDub to w.anime.isMovie)
    }

    @Test
    fun animefrenzy() {
        // No episode page is served. The expected link is built on the source's own base URL from
        // the first episode's video_id v1 and slug naruto-1.
        serve(ANIMEFRENZY, "/api/anime/search?keyword=naruto&token=tok" to """{"data":[{"_id":"a1","canonicalTitle":"Naruto","slug":"naruto"},
                {"_id":"a2","canonicalTitle":"Naruto Shippuden (TV)","slug":"naruto-shippuden"}]}""",
            "/api/anime/naruto?token=tok" to """{"data":{"year":"2002","type":"tv","episodes":[
                {"slug":"naruto-1","episode_number":"1","videos":[{"video_id":"v1","host":"vidstream"}]},
                {"slug":"naruto-2","episode_number":"2","videos":[{"video_id":"v2","host":"vidstream"}]}]}}""")
        assertWalk(walk(ANIMEFRENZY, "Naruto"), listOf("Naruto", "Naruto Shippuden"), listOf("1", "2"),
            listOf("${base(ANIMEFRENZY)}/vidstreaming/animefrenzy/v1?episode_slug=naruto-1"))
    }

    @Test
    fun app9anime() {
        // Episodes and their sources come from the episodes route for id 1, and the single link
        // expected is the first episode's only source URL.
        serve(APP_9ANIME, "/api/search?keyword=naruto&key1=k1&key2=k2" to """{"posters":[{"id":"1","title":"Naruto","year":"2002","type":"serie","sources":[]},
                {"id":"2","title":"Naruto Movie","year":"2004","type":"movie","sources":[{"url":"https://cdn.host/m_720p.mp4"}]}]}""",
            "/api/episodes/1?key1=k1&key2=k2" to """[{"episodes":[{"title":"Episode 1","sources":[{"url":"https://cdn.host/n1_480p.mp4"}]},
                {"title":"Episode 2","sources":[{"url":"https://cdn.host/n2_720p.mp4"}]}]}]""")
        assertWalk(walk(APP_9ANIME, "naruto"), listOf("Naruto", "Naruto Movie"), listOf("1", "2"), listOf("https://cdn.host/n1_480p.mp4"))
    }

    @Test
    fun chiaanime() {
        // The third anchor wraps only an image and is absent from the expected titles. No episode
        // page is served, so the walk ends with no links, and the year is read from the "Aired:
        // 2002" line.
        serve(CHIAANIME, "/mysearch.php?nocache=&s=&search=naruto" to """<a href="/anime/naruto">Naruto (Dub)</a>
            <a href="/anime/naruto-shippuden">Naruto Shippuden</a><a href="/x"><img src="x.jpg"></a>""",
            "/anime/naruto" to """<div id="main"><div class="post"><div class="d">Status: done</div><div class="d">Aired: 2002</div></div></div>
            <div itemprop="episode"><a href="/naruto-episode-1">Naruto Episode 1</a></div><div itemprop="episode"><a href="/naruto-episode-2">Naruto Episode 2</a></div>""")
        val w = walk(CHIAANIME, "naruto")
        assertWalk(w, listOf("Naruto", "Naruto Shippuden"), listOf("1", "2"), emptyList())
        assertEquals("2002", w.anime.year)
    }

    @Test
    fun myanimelist() {
        // The detail page is the first item's url. The thumbnail is expected without the
        // "/r/50x70" segment and its query, and episodeCount 220 matches "Episodes: 220". The
        // "(0/2)" on the episode page goes with two episodes named 1 and 2, and since no playback
        // page is served the links are empty.
        serve(MYANIMELIST, "/search/prefix.json?type=anime&v=1&keyword=naruto" to """{"categories":[{"items":[
                {"url":"BASE/anime/20/Naruto","name":"Naruto","id":20,"image_url":"https://cdn.host/r/50x70/images/20.jpg?s=1","payload":{"start_year":2002,"media_type":"TV","score":"8.0"}},
                {"url":"BASE/anime/21/Naruto_Movie","name":"Naruto Movie","id":21,"image_url":"https://cdn.host/21.jpg","payload":{"start_year":2004,"media_type":"Movie","score":"7.0"}}]}]}""",
            "/anime/20/Naruto" to """<div id="content"><div class="spaceit">Type: TV</div><div class="spaceit">Episodes: 220</div>
                <div class="spaceit">Aired: Oct 3, 2002 to Feb 8, 2007</div><a href="/anime/genre/1/Action">Action</a>
                <span itemprop="ratingValue">8.0</span><a href="/anime/20/Naruto/userrecs">Recs</a></div>""",
            "/anime/20/Naruto/episode" to """<span class="fs10">(0/2)</span>""")
        val w = walk(MYANIMELIST, "naruto")
        assertWalk(w, listOf("Naruto", "Naruto Movie"), listOf("1", "2"), emptyList())
        assertEquals(listOf("2002", "220", "https://cdn.host/images/20.jpg"), listOf(w.anime.year, w.anime.episodeCount.toString(), w.found[0].thumbnail))
    }

    @Test
    fun nightanime() {
        // The home page supplies an HTML-escaped fingerprint and serverMemo plus a livewire token.
        // The results arrive as HTML in the effects field of "/livewire/message/partials.header".
        // The first episode page only links a server page through a chip, and that page's iframe
        // gives the link.
        serve(NIGHTANIME, "/" to """<div initial-data="{&quot;fingerprint&quot;:{&quot;id&quot;:&quot;f1&quot;},&quot;serverMemo&quot;:{&quot;m&quot;:1}}"></div>
            <script>window.livewire_token = 'lt1';</script>""",
            "/livewire/message/partials.header" to """{"effects":{"html":"<a class=\"nav-search-result__item\" href=\"/anime/naruto\">Naruto</a><a class=\"nav-search-result__item\" href=\"/anime/naruto-movie\">Naruto Movie</a>"}}""",
            "/anime/naruto" to """<a class="chip">2002</a><a class="listing-mini-horizontal" href="/naruto/ep-1">Episode 1</a>
                <a class="listing-mini-horizontal" href="/naruto/ep-2">Episode 2</a>""",
            "/naruto/ep-1" to """<a class="chip" href="/naruto/ep-1/s1">S1</a>""",
            "/naruto/ep-1/s1" to """<iframe src="https://embed.host/e/1"></iframe>""")
        val w = walk(NIGHTANIME, "naruto")
        assertWalk(w, listOf("Naruto", "Naruto Movie"), listOf("1", "2"), listOf("https://embed.host/e/1"))
        assertEquals("2002", w.anime.year)
    }

    @Test
    fun everySourceGetsALoaderBoundToIt() {
        // This runs over every AnimeSource value, not only the fourteen with servers, so getLoader
        // has to bind every source.
        AnimeSource.values().forEach { assertEquals(it, AnimeLoader.getLoader(it).getAnimeSource()) }
    }
}
