/*
 * Robolectric tests that serve canned pages from a local server, point the gogoanime setting at it
 * through a temporary settings file, and collect the links each loader call sends to its callback.
 * One test looks up an episode through loadLinksFromAll twice; the other sends one embed URL per
 * host to resolveLink and checks the single URL it gives.
 */
package unnamed

import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

/** From an episode to direct links at the callback, and resolveLink's choice of extractor by host. */
@RunWith(RobolectricTestRunner::class)
class AnimeLoaderLinksTest : LinkTestSupport() {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun anEpisodeOfALoaderGivesDirectLinksAtTheCallbackOnEveryLookUp() {
        val s = serve {
            // the first server gives no link; the second one still reaches the callback
            mapOf("/ep-1" to """<ul><li data-video="$it/dood/e/none">Dood</li><li data-video="$it/dood/e/abc">Dood</li></ul>""",
                "/dood/e/abc" to "\$.get('/pass_md5/1/TOK', f)", "/pass_md5/1/TOK" to "$it/media/")
        }
        // The file maps gogoanime to the server base, and its path goes in the property before
        // AppSettings.load is called.
        System.setProperty("goanime.settings", File.createTempFile("settings", ".json").apply {
            writeText(JSONObject().put("gogoanime", s).toString())
        }.path)
        AppSettings.load(app) {}
        val anime = Anime("$s/category/show", "Show", "", false, "", animeSource = AnimeSource.GOGOANIME,
            episodes = mutableListOf(Episode("$s/ep-1", "Episode 1")))
        // Run twice, so a second look-up of the same episode must still give one link under the
        // media path with the embed page as referer.
        repeat(2) {
            val link = links(nonEmpty = true) { AnimeLoader.loadLinksFromAll(app, anime, 0, it) }.single()
            assert(link.url.startsWith("$s/media/") && link.referer == "$s/dood/e/abc") { link.toString() }
        }
    }

    @Test
    fun resolveLinkPicksTheExtractorByHost() {
        val s = serve {
            mapOf("/yare/e/SLUG" to """var cf = ["$it/yapi/","$it/yapi/"]; var random = "ID/";""",
                "/yapi/ID/SLUG" to """{"data":{"source":[{"file":"$it/yare.mp4"}],"source_bk":[]}}""",
                "/dood/e/abc" to "\$.get('/pass_md5/1/TOK', f)", "/pass_md5/1/TOK" to "$it/dood/",
                "/sbembed/e/abc.html" to "$it/streamsb.mp4",
                "/play/abc?auto=1" to pack("setup({sources:[{file:\"$it/m.m3u8\"}]})") + "\n",
                "/m.m3u8" to hlsMaster("$it/sb720.m3u8", 720),
                "/vidstreaming/e/1" to "file: '$it/vidstreaming.mp4'",
                "/mixdrop/e/1" to "<source src=\"$it/mixdrop.mp4\">",
                "/otherhost/e/1" to "<source src=\"$it/other.m3u8\">",
                "/gocdn.php?v=abc" to """{"file":"$it/streamium.m3u8"}""",
                "/sendvid/1" to """<meta property="og:video" content="$it/sendvid.mp4"><meta property="og:video:height" content="480">""")
        }
        // Keys are embed paths, values the prefix each resolved URL must start with; the streamsb
        // case expects the 720 variant of its HLS master, and gocdn.html#abc expects what
        // gocdn.php?v=abc serves.
        val expected = mapOf("/yare/e/SLUG" to "$s/yare.mp4", "/dood/e/abc" to "$s/dood/", "/sbembed/e/abc.html" to "$s/sb720.m3u8",
            "/vidstreaming/e/1" to "$s/vidstreaming.mp4", "/mixdrop/e/1" to "$s/mixdrop.mp4", "/otherhost/e/1" to "$s/other.m3u8",
            "/gocdn.html#abc" to "$s/streamium.m3u8", "/sendvid/1" to "$s/sendvid.mp4")
        expected.forEach { (path, url) ->
            val got = links { AnimeLoader.resolveLink(app, LinkPlay("$s$path", "[T]", isPlayable = true), it) }.map { it.url }
            // Each host must give exactly one link, and a prefix match lets the resolved URL carry
            // more after the expected part.
            assert(got.size == 1 && got[0].startsWith(url)) { "$path gave $got" }
        }
    }
}
