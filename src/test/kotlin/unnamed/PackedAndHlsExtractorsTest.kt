/*
 * Runs under Robolectric the extractors that must unpack a packed script or expand an HLS master,
 * and the LinkUnpacker. Every test builds its pages with serve (keys are path prefixes, some led
 * by the method), hands an extractor a LinkCallback through links(), and checks what reached it.
 * Packed bodies come from pack() and masters from hlsMaster(). Expected variant URLs are therefore
 * the master's directory plus the variant line, with the height from RESOLUTION as quality.
 */
package unnamed

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import xyz.gl.goanime.model.LinkPlay

/** Extractors whose sources sit in a packed script and/or an HLS master playlist, and the unpacker. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PackedAndHlsExtractorsTest : LinkTestSupport() {

    /**
     * Pairs each link's url with its quality, so that one assertEquals checks both values and the
     * order of the links.
     */
    private fun urlQuality(links: List<LinkPlay>) = links.map { it.url to it.quality }

    @Test
    fun unpackerRestoresAPackedLine() {
        // The line holds both kinds of quote, and pack escapes the single ones, so the round trip
        // also covers that escaping.
        val code = "var player=jwplayer('v');player.setup({sources:[{file:\"http://h/a.m3u8\"}],image:'x.jpg'});"
        // The packed call sits inside script tags; unpack must find it there and give back exactly
        // the original line.
        assertEquals(code, LinkUnpacker("<script>" + pack(code) + "</script>").unpack())
        // Input without any packed call gives an empty string, not the input itself.
        assertEquals("", LinkUnpacker("var a = 1;").unpack())
    }

    @Test
    fun sbembedUnpacksThePlayPageAndReadsTheMaster() {
        // Only /play/abc?auto=1 and the master are served, so the extractor must build the play
        // page from the id in /sbembed/e/abc.html; anything else gets a 404.
        val s = serve {
            mapOf("/play/abc?auto=1" to "<script>\n" + pack("jwplayer().setup({sources:[{file:\"$it/m.m3u8\"}]});") + "\n</script>",
                "/m.m3u8" to hlsMaster("720.m3u8", 720))
        }
        // The single link is 720.m3u8 resolved against the master's directory, with quality 720
        // read from RESOLUTION=1280x720.
        assertEquals(listOf("$s/720.m3u8" to 720), urlQuality(links { SbembedLinkExtractor.loadLinks("$s/sbembed/e/abc.html", "[SB]", it) }))
    }

    @Test
    fun upstreamAndPlaytubeUnpackTheirEmbedPages() {
        val s = serve {
            // Upstream's source is a master and Playtube's an mp4, so only the first is expanded;
            // each page ends in a newline after its packed call.
            mapOf("/upstream/e/1" to pack("setup({sources:[{file:\"$it/u.m3u8\"}]})") + "\n",
                "/u.m3u8" to hlsMaster("u480.m3u8", 480),
                "/playtube/e/1" to pack("setup({sources:[{file:\"$it/p.mp4\"}]})") + "\n")
        }
        val up = links { UpstreamLinkSource.fetchLinks(LinkPlay("$s/upstream/e/1", "[UP]"), it) }.single()
        // The referer of the expanded link is the embed page, not the master it came from.
        assertEquals(listOf("$s/u480.m3u8", 480, "$s/upstream/e/1"), listOf(up.url, up.quality, up.referer))
        val pt = links { PlaytubeSource.resolveLinks(LinkPlay("$s/playtube/e/1", "[PT]"), it) }.single()
        assertEquals(listOf("$s/p.mp4", "$s/playtube/e/1"), listOf(pt.url, pt.referer))
    }

    @Test
    fun cloudvideoPostsTheFormThenUnpacksTheSources() {
        val form = listOf("op", "usr_login", "id", "fname", "referer", "hash", "imhuman")
            .joinToString("") { """<input name="$it" value="v">""" }
        val s = serve {
            // GET and POST share one path: the GET gives the form, the POST the packed sources,
            // which use src and type rather than file.
            mapOf("GET /cloudvideo/e/1" to form,
                "POST /cloudvideo/e/1" to pack("setup({sources:[{src:\"$it/c.m3u8\",type:\"hls\"}]})") + "\n",
                "/c.m3u8" to hlsMaster("c1080.m3u8", 1080))
        }
        // The m3u8 is only reachable through the POST, so getting its variant shows that the form
        // was posted back.
        assertEquals(listOf("$s/c1080.m3u8" to 1080), urlQuality(links { VideoLinkExtractor.extract("$s/cloudvideo/e/1", "[CV]", "", it) }))
    }

    @Test
    fun vidloxAndVidStreamExpandTheirMasters() {
        val s = serve {
            // Vidlox lists bare URLs; the VidStream master puts FRAME-RATE after RESOLUTION, so
            // the height must stop at the comma.
            mapOf("/vidlox/e/1" to """sources: ["$it/x.m3u8","$it/x.mp4"]""",
                "/x.m3u8" to hlsMaster("x360.m3u8", 360),
                "/vidstream/e/ID" to "var skey = 'K';",
                "/info/ID?domain=d&skey=K" to """{"media":{"sources":[{"file":"$it/h/list.m3u8"}]}}""",
                "/h/list.m3u8" to "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1,RESOLUTION=1280x720,FRAME-RATE=24\n720.m3u8\n")
        }
        // The m3u8 is replaced by its 360 variant and the mp4 is kept with quality 0, both in
        // source order.
        assertEquals(listOf("$s/x360.m3u8" to 360, "$s/x.mp4" to 0), urlQuality(links { VidloxExtractor.extract(LinkPlay("$s/vidlox/e/1", "[VL]"), it) }))
        // The info key must begin /info/ID?domain=d&skey=K, so the skey read from the embed page
        // has to follow the domain taken from the embed URL's query.
        assertEquals(listOf("$s/h/720.m3u8" to 720), urlQuality(links { VidStreamExtractor.extractLinks("$s/vidstream/e/ID?domain=d", "[VS]", "", it) }))
    }
}
