/*
 * Runs each listed source's loader through AnimeLoader.getLoader against a local server standing
 * in for its site. Every source gets its own MockWebServer, started once and kept in the
 * companion; each test's setup writes the servers' addresses into a settings file named by the
 * goanime.settings property and reloads AppSettings. Pages are looked up by port plus exact path
 * and query, so a loader that asks for any other URL gets a 404. walk then checks search titles,
 * episode names and first-episode link URLs in their order.
 */
package unnamed

import java.io.File
import java.net.InetAddress
import java.util.Base64
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.api.AnimeSource.*
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode

/** Each of these sources' loaders, through getLoader, reads small pages a local server serves on the source's setting. */
@RunWith(RobolectricTestRunner::class)
class SourceLoadersATest {

    /**
     * JUnit makes a new instance for every test, so servers and pages live here to outlast it.
     */
    companion object {
        /**
         * The key is the server's port followed by the path with query; the same path on two
         * sources never clashes, but the query must match exactly.
         */
        private val pages = HashMap<String, String>()
        /**
         * ANILIST is served too because the Animekisa test reads its year from it.
         */
        private val servers = listOf(ANIMEHAY, KICKASSANIME, ANIMEKISA, ANILIST, NWANIME, ANIMEFLIX, ANIME8, ANIMEAKI, KISSANIMEFREE)
            .associateWith { MockWebServer() }
        /**
         * Only the first test starts the servers; later ones reuse them and their ports.
         */
        private var started = false
    }

    private fun base(source: AnimeSource) = "http://127.0.0.1:${servers.getValue(source).port}"

    /** Pages by path (with query); "BASE" in a page stands for the source's address. */
    private fun serve(source: AnimeSource, vararg routes: Pair<String, String>) =
        routes.forEach { pages["${servers.getValue(source).port}${it.first}"] = it.second.replace("BASE", base(source)) }

    @Before
    fun pointSourcesHere() {
        // The dispatcher is set before start, so no request can reach a server without one.
        if (!started) servers.values.forEach { server ->
            server.dispatcher = object : Dispatcher() {
                // Unknown paths answer 404, so a wrong URL shows up as a missing title, episode or
                // link in the assertions.
                override fun dispatch(request: RecordedRequest): MockResponse =
                    pages["${server.port}${request.path}"]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
            }
            server.start(InetAddress.getByName("127.0.0.1"), 0)
        }
        started = true
        // Added to the overrides already named, and kept named, so other tests' settings and later loads keep these.
        val settings = System.getProperty("goanime.settings")?.let { JSONObject(File(it).readText()) } ?: JSONObject()
        // Each source's setting name is its enum name in lower case, for example animehay, mapped
        // to its base URL.
        servers.keys.forEach { settings.put(it.name.lowercase(), base(it)) }
        // A new temp file is written on every setup and the property is pointed at it.
        System.setProperty("goanime.settings", File.createTempFile("settings", ".json").apply { writeText(settings.toString()) }.path)
        // Loaded after the property changes, so the addresses just written are in place before any
        // loader is asked for.
        AppSettings.load(RuntimeEnvironment.getApplication()) {}
    }

    /** Search, the first hit's detail, its episodes, the links of its first episode; each checked against the pages. */
    private fun walk(source: AnimeSource, titles: List<String>, episodes: List<String>, links: List<String>): Anime {
        val loader = AnimeLoader.getLoader(source)
        // Every search page is keyed on the query naruto.
        val found = loader.searchSync("naruto")
        // Titles are trimmed before comparing, so the expected lists check only what the loader
        // left in the title.
        assertEquals(titles, found.map { it.title.trim() })
        val anime = loader.loadDetail(found[0])
        anime.episodes = loader.loadListEpisodeSync(anime, null).toMutableList()
        assertEquals(episodes, anime.episodes.map { it.name })
        // Each emitted list of links is collected, then flattened in emission order, so the
        // expected URLs also fix the order.
        val got = loader.loadLinkPlays(anime, 0).toList().blockingGet().flatten().map { it.url }
        assertEquals(links.map { it.replace("BASE", base(source)) }, got)
        return anime
    }

    @Test
    fun animeHay() {
        // The search titles carry (2002) while walk expects plain Naruto; the watch page lists Tập
        // 2 before Tập 1, yet the episodes must come back as 1 then 2.
        serve(ANIMEHAY, "/tim-kiem?q=naruto" to """
            <div class="ah-col-film"><a href="/phim/naruto"><img src="1.jpg"><span class="name-film">Naruto (2002)</span><span class="number-ep-film">2/12</span></a></div>
            <div class="ah-col-film"><a href="/phim/naruto-movie"><img src="2.jpg"><span class="name-film">Naruto Movie</span><span class="number-ep-film">Full</span></a></div>""",
            "/phim/naruto" to """<div class="ah-pif-fname"><a title="Naruto">Naruto</a></div>
            <div class="ah-pif-fthumbnail"><img src="t.jpg"></div><div class="ah-pif-fcover"><img src="c.jpg"></div>
            <div class="ah-pif-fcontent"><p>Ninja</p></div><div class="ah-rate-film"><span>9</span><span>- 100</span></div>
            <div class="ah-pif-fdetails"><ul><li><a>Tập 2</a></li><li><strong>Năm</strong> 2002</li>
            <li><span><a href="/the-loai/action">Action</a></span></li><li><strong>Số tập</strong> Tập 12</li></ul></div>
            <a class="button-one" href="/xem/naruto">Xem</a><div class="ah-pif-relation"><a href="naruto">Naruto</a></div>""",
            "/xem/naruto" to """<div class="ah-wf-le"><ul><li><a href="/xem/naruto-2">Tập 2</a></li><li><a href="/xem/naruto-1">Tập 1</a></li></ul></div>""",
            "/xem/naruto-1" to "{\"file\": \"BASE/v/1.mp4\"}\n<iframe src=\"BASE/moekawaii/e1\"></iframe>",
            "/v/1.mp4" to "video")
        // Episode 1's page holds a file entry and an iframe; both come back, the mp4 first.
        val anime = walk(ANIMEHAY, listOf("Naruto", "Naruto Movie"), listOf("1", "2"), listOf("BASE/v/1.mp4", "BASE/moekawaii/e1"))
        // Year, episode count and the first category come from the Năm, Số tập and genre lines of
        // the detail page.
        assertEquals(listOf("2002", "12", "Action"), listOf(anime.year, anime.totalEpisodes, anime.categories[0].name))
        serve(ANIMEHAY, "/hls/m.m3u8" to "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1,RESOLUTION=1280x720\n720.m3u8\n")
        // parseLinkPlays gets a sources string directly; the master is added to the server only
        // after walk.
        val hls = (AnimeLoader.getLoader(ANIMEHAY) as AnimeHaySource).parseLinkPlays("\"sources\": [{\"file\": \"${base(ANIMEHAY)}/hls/m.m3u8\"}]", "r")
        assertEquals(listOf("${base(ANIMEHAY)}/hls/720.m3u8" to 720), hls.map { it.url to it.quality })
    }

    @Test
    fun kickassanime() {
        // The page is encoded after BASE is replaced, since serve cannot replace BASE inside
        // Base64 text.
        val page = Base64.getEncoder().encodeToString("<a href=\"BASE/v/720.mp4\">Download 720p</a>".replace("BASE", base(KICKASSANIME)).toByteArray())
        val player = Base64.getEncoder().encodeToString("<source src=\"BASE/hls/master.m3u8\">".replace("BASE", base(KICKASSANIME)).toByteArray())
        // Empty link3 and link4 give no links, and the ext server's go?data= link must come back
        // as the embed URL it carries.
        serve(KICKASSANIME, "/search?q=naruto" to """<script>var animes = [{"slug":"/anime/naruto","name":"Naruto","image":"i/","poster":"n.jpg"},{"slug":"/anime/bleach","name":"Bleach","image":"i/","poster":"b.jpg","genres":["Action"]}];</script>""",
            "/anime/naruto" to """<script>window.appData = {"anime":{"type":"TV","startdate":"2002-10-03","episodes":[{"num":"1","slug":"/anime/naruto/episode-1"},{"num":"2","slug":"/anime/naruto/episode-2"}]}}</script>""",
            "/anime/naruto/episode-1" to """{"episode":{"link1":"BASE/player/1","link2":"BASE/player/2","link3":"","link4":""},"ext_servers":[{"name":"Vidstreaming","link":"BASE/go?data=BASE/embed/vs"}]}""",
            "/player/1" to """<select id="location"><option value="BASE/dl/1">Server</option></select>""",
            "/dl/1" to """<script>document.write(atob("$page"))</script>""",
            // a sources array with another array after it on its line; the master names its variant relatively
            "/player/2" to """<script>var sources = [{"src":"BASE/pl/2"}], tracks = [{"file":"t.vtt"}];</script>""",
            "/pl/2" to """<script>document.write(Base64.decode("$player"))</script>""",
            "/hls/master.m3u8" to "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1,RESOLUTION=1280x720\nv720/index.m3u8\n")
        // The year comes from startdate 2002-10-03; the links follow player 1's download, player
        // 2's master variant resolved against /hls/, then the ext server.
        assertEquals("2002", walk(KICKASSANIME, listOf("Naruto", "Bleach"), listOf("1", "2"), listOf("BASE/v/720.mp4", "BASE/hls/v720/index.m3u8", "BASE/embed/vs")).year)
    }

    @Test
    fun animekisa() {
        // Both hits must read Naruto, so Dubbed is dropped from the second title; episode hrefs
        // are relative to the site root.
        serve(ANIMEKISA, "/search?q=naruto" to """<a class="an" href="/naruto"><div class="similardd">Naruto</div></a>
            <a class="an" href="/naruto-dubbed"><div class="similardd">Naruto Dubbed</div></a>""",
            "/naruto" to """<div class="infodesbox"><a href="https://anilist.co/anime/20/">AniList</a></div><div class="infoepbox">
            <a class="infovan" href="naruto-episode-1"><div class="infoept2">1</div></a><a class="infovan" href="naruto-episode-2"><div class="infoept2">2</div></a></div>""",
            "/naruto-episode-1" to """var VidStreaming = "BASE/load.php?id=1"; var MP4Upload = "BASE/mp4/1";""",
            "/load.php?id=1" to """<ul><li class="linkserver" data-video="BASE/embed/k1">Vidstreaming</li></ul>""")
        // Only the root path is served on the ANILIST server, and the year checked next can only
        // come from there.
        serve(ANILIST, "/" to """{"data":{"Media":{"startDate":{"year":2002}}}}""")
        assertEquals("2002", walk(ANIMEKISA, listOf("Naruto", "Naruto"), listOf("1", "2"), listOf("BASE/embed/k1", "BASE/mp4/1")).year)
    }

    @Test
    fun nwanime() {
        serve(NWANIME, "/search" to """<div class="history-grids"><a href="/naruto">Naruto</a><p>Year: 2002</p></div>
            <div class="history-grids"><a href="/naruto-movie">Naruto Movie</a><p>Year: 2004</p></div>""",
            "/naruto" to """<div class="show-video-grid"><a class="title" href="/naruto-1">Episode 1</a></div><div class="show-video-grid"><a class="title" href="/naruto-2">Episode 2</a></div>""",
            "/naruto-1" to """<div id="embed_code"><a rel="wvideo" href="BASE/streaming.php?id=1">Play</a></div><div class="ddl"><a href="/naruto-1">PLAYING</a></div>""",
            "/streaming.php?id=1" to """<li class="linkserver" data-video="BASE/embed/n1">A</li><li class="linkserver" data-video="BASE/embed/n2">B</li>""")
        // Episode 1's page also links back to itself as PLAYING; only the embed_code link leads to
        // the two servers.
        walk(NWANIME, listOf("Naruto", "Naruto Movie"), listOf("1", "2"), listOf("BASE/embed/n1", "BASE/embed/n2"))
        // The search is the first request to this server, and its body must be search_id=naruto,
        // since the path /search carries no query.
        assertEquals("search_id=naruto", servers.getValue(NWANIME).takeRequest().body.readUtf8())
    }

    @Test
    fun animeflix() {
        // The search answer is JSON whose html field holds the hits; (Dub) must be dropped from
        // the second title.
        serve(ANIMEFLIX, "/ajax/search?keyword=naruto" to JSONObject().put("html", """<a href="/anime/naruto"><h3 class="film-name">Naruto</h3><div class="film-infor">TV 2002</div></a>
            <a href="/anime/naruto-movie"><h3 class="film-name">Naruto Movie (Dub)</h3><div class="film-infor">Movie 2004</div></a>""").toString(),
            "/anime/naruto" to """<a class="eps-item" href="/watch/naruto-1">Episode 1</a><a class="eps-item" href="/watch/naruto-2">Episode 2</a>""",
            "/watch/naruto-1" to """<div id="servers-list"><ul><li class="nav-item"><a data-embed="BASE/embed/f1">Vidstream</a></li></ul></div>""")
        walk(ANIMEFLIX, listOf("Naruto", "Naruto Movie"), listOf("1", "2"), listOf("BASE/embed/f1"))
        // An anime of another source: found here by title, kind and year, then its episode by name.
        serve(ANIMEFLIX, "/watch/naruto-2" to """<div id="servers-list"><ul><li class="nav-item"><a data-embed="BASE/embed/f2">S</a></li></ul></div>""")
        // The anime carries a lower-case title, year 2002 and one episode named 2, which must map
        // to /watch/naruto-2 on this site.
        val raw = Anime("g", "naruto", "", false, "", year = "2002", animeSource = GOGOANIME, episodes = mutableListOf(Episode("g2", "2")))
        assertEquals(listOf("${base(ANIMEFLIX)}/embed/f2"), AnimeLoader.getLoader(ANIMEFLIX).loadLinkPlays(raw, 0).toList().blockingGet().flatten().map { it.url })
    }

    @Test
    fun anime8() {
        // Titles carry (TV), which walk expects dropped; the detail page's /home anchor comes
        // before the last-ep link that must be followed.
        serve(ANIME8, "/Search/?s=naruto" to """<div class="ml-item" data-movie-id="11"><a href="/anime/naruto">N</a><h2>Naruto (TV)</h2></div>
            <div class="ml-item" data-movie-id="12"><a href="/anime/naruto-movie">M</a><h2>Naruto Movie</h2></div>""",
            "/anime/naruto" to """<a href="/home">Home</a><a class="last-ep" href="/anime/naruto/episodes">Episode 2</a><div class="jt-info">Aired 2002</div>""",
            "/anime/naruto/episodes" to """<a class="last-ep" href="/watch/naruto?id=e1">Ep 1</a><a class="last-ep" href="/watch/naruto?id=e2">Ep 2</a>""",
            "/watch/naruto?id=e1" to """<script>var ctk = 'tok';</script><select id="selectServer"><option>Vidstream</option></select>""",
            "/ajax/anime/load_episodes_v2?s=vidstream" to JSONObject().put("value", "<iframe src=\"BASE/v/a8.mp4\">").toString())
        assertEquals("2002", walk(ANIME8, listOf("Naruto", "Naruto Movie"), listOf("1", "2"), listOf("BASE/v/a8.mp4")).year)
    }

    @Test
    fun animeaki() {
        serve(ANIMEAKI, "/search?q=naruto" to """<div class="col-6"><a href="/anime/naruto"></a><div class="movie-title">Naruto</div></div>
            <div class="col-6"><a href="/anime/naruto-movie"></a><div class="movie-title">Naruto Movie</div></div>""",
            "/anime/naruto" to """<p class="card-text">Aired 2002</p><div class="card-body"><h5 class="card-title">Episodes</h5><a href="/watch/naruto-1">1</a><a href="/watch/naruto-2">2</a></div>""",
            "/watch/naruto-1" to """<a class="movie-server" href="/server/1">S1</a>""",
            "/server/1" to """<li class="movie-server" data-url-file="/files/1"></li>""",
            "/files/1" to """{"files":[{"type":"player","files":[{"file":"BASE/v/ak.mp4","label":"720p"}]},{"type":"embed","url":"BASE/embed/ak"}]}""")
        // A player entry gives its files and an embed entry its url, in the order the JSON lists
        // them.
        walk(ANIMEAKI, listOf("Naruto", "Naruto Movie"), listOf("1", "2"), listOf("BASE/v/ak.mp4", "BASE/embed/ak"))
    }

    @Test
    fun kissanimefree() {
        // Naruto TV must come back as Naruto; the id-info and id-episode attributes of the detail
        // page make up the episode list query.
        serve(KISSANIMEFREE, "/search?keyword=naruto" to """<div class="item"><a href="/anime/naruto"></a><h3>Naruto TV</h3><p class="subtitle">TV 2002</p></div>
            <div class="item"><a href="/anime/naruto-movie"></a><h3>Naruto Movie</h3><p class="subtitle">Movie 2004</p></div>""",
            "/anime/naruto" to """<div class="body" id-info="7" id-episode="70"></div>""",
            "/load-list-episode?id-info=7&id-episode=70" to """<a href="/watch/naruto-1">Episode 1</a><a href="/watch/naruto-2">Episode 2</a>""",
            "/watch/naruto-1" to """<select class="mirror-selector"><option data-video="BASE/embed/kf1">A</option></select>""")
        walk(KISSANIMEFREE, listOf("Naruto", "Naruto Movie"), listOf("1", "2"), listOf("BASE/embed/kf1"))
    }

    @Test
    fun unreadablePagesLeaveTheAnimeAndNumberItsEpisodes() {
        serve(ANIMEHAY, "/phim/broken" to "<p>Not found</p>", "/xem/broken" to "<p>Not found</p>")
        val loader = AnimeLoader.getLoader(ANIMEHAY)
        // The anime names pages that hold nothing the loader can read, but states 3 episodes.
        val anime = Anime("/phim/broken", "Broken", "", false, "", totalEpisodes = "3", watchUrl = "/xem/broken")
        // The copy is made before loadDetail runs, so the anime must come back equal to what it
        // was.
        assertEquals(anime.copy(), loader.loadDetail(anime))
        // With no episode list on the watch page, episodes are numbered 1 up to totalEpisodes.
        assertEquals(listOf("1", "2", "3"), loader.loadListEpisodeSync(anime, null).map { it.name })
    }

    @Test
    fun matchingRules() {
        val loader = AnimeLoader.getLoader(ANIMEFLIX) // its detail is the search result itself
        val raw = Anime("r", "Naruto: Shippuden!", "", false, "", year = "2007-02-15")
        // b has the same year and words as d and differs only in letter case and its fourth
        // argument, c only in year, and Bleach in title.
        val hits = listOf(Anime("a", "Bleach", "", false, "", year = "2007"), Anime("b", "naruto shippuden", "", true, "", year = "2007"),
            Anime("c", "Naruto Shippuden", "", false, "", year = "2008"), Anime("d", "Naruto Shippuden", "", false, "", year = "2007"))
        // d is chosen: punctuation and case in the title are ignored, and 2007-02-15 matches 2007.
        assertEquals("d", loader.findAnimeInList(raw, hits)?.id)
        // With no year on the raw anime, no hit is chosen, not even d.
        assertNull(loader.findAnimeInList(raw.copy(year = ""), hits))
        val episodes = listOf(Episode("e1", "1"), Episode("e2", "2"), Episode("e2b", "2"))
        // findEpisode gives every episode with the same name, here e2 and e2b, in list order.
        assertEquals(listOf("e2", "e2b"), loader.findEpisode(Episode("x", "2"), episodes, 0).map { it.id })
    }
}
