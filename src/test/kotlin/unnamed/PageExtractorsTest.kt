/*
 * Checks extractors that read direct video links off an embed page, a JSON answer or a short chain
 * of pages, all served by LinkTestSupport. Each test names the exact paths (and, where it matters,
 * methods) the extractor must ask for; any other request gets a 404 and no link. The assertions
 * compare url, and where derived, quality, referer, range or size.
 */
package unnamed

import android.app.Application
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import xyz.gl.goanime.api.provider.Rovideo
import xyz.gl.goanime.api.provider.ZippyShare
import xyz.gl.goanime.model.LinkPlay

/** Extractors that read the direct links straight off an embed page (or its JSON). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PageExtractorsTest : LinkTestSupport() {

    private fun urls(links: List<LinkPlay>) = links.map { it.url }

    @Test
    fun yareTakesTheSourcesOfTheTicketUrl() {
        val s = serve {
            // The page gives the API base in cf and the id in random; the ticket URL is base + id
            // + the slug from the embed path.
            mapOf("/yare/e/SLUG" to """<script>var cf = ["$it/yapi/","$it/yapi/"]; var random = "ID/";</script>""",
                "/yapi/ID/SLUG" to """{"data":{"source":[{"file":"$it/a.mp4"}],"source_bk":[{"file":"$it/b.mp4"}]}}""")
        }
        // Links from source come before those from source_bk.
        assertEquals(listOf("$s/a.mp4", "$s/b.mp4"), urls(links { YareSource.fetchLinks("$s/yare/e/SLUG", "[Y]", "", it) }))
    }

    @Test
    fun okRuReadsTheVideosOfTheOptions() {
        val s = serve {
            // The metadata is JSON nested as a string in an HTML attribute, so its quotes are both
            // entity-encoded and backslash-escaped.
            val meta = """{\&quot;videos\&quot;:[{\&quot;name\&quot;:\&quot;sd\&quot;,\&quot;url\&quot;:\&quot;$it/v.mp4\&quot;}]}"""
            mapOf("/ok.ru/videoembed/1" to """<div data-module="OKVideo" data-options="{&quot;flashvars&quot;:{&quot;metadata&quot;:&quot;$meta&quot;}}"></div>""")
        }
        val link = links { OkRuExtractor.fetchVideos("$s/ok.ru/videoembed/1", "[OK]", it) }.single()
        // A video named sd comes back with quality 480, and the embed page is the referer.
        assertEquals(listOf("$s/v.mp4", 480, "$s/ok.ru/videoembed/1"), listOf(link.url, link.quality, link.referer))
    }

    @Test
    fun doodBuildsTheStreamUrlFromPassMd5() {
        // The page only names the pass_md5 path; its answer is the prefix of the stream URL.
        val s = serve { mapOf("/dood/e/abc" to "\$.get('/pass_md5/1/TOK', f)", "/pass_md5/1/TOK" to "$it/media/") }
        val url = links { DoodExtractor.extract("$s/dood/e/abc", "[DD]", "", it) }.single().url
        // The URL has the pass_md5 answer as prefix and the last path part TOK as token, followed
        // by an expiry; any random part between is not checked.
        assert(url.startsWith("$s/media/") && url.contains("?token=TOK&expiry=")) { url }
    }

    @Test
    fun facebruekFollowsFormAndRedirectToTheIframeSources() {
        val s = serve {
            // The form is posted, the script's window.location target is followed, then the
            // iframe, and only that page holds the sources.
            mapOf("/fb/a" to """<form method="post" action="$it/fb/b"><input name="t" value="1"></form>""",
                "POST /fb/b" to """<script>window.location.href = "$it/fb/c";</script>""",
                "/fb/c" to """<iframe src="$it/fb/p"></iframe>""",
                "/fb/p" to "sources: [{file:'$it/v.mp4',label:'1080p'}]")
        }
        val link = links { FacebruekExtractor.loadLinks("$s/fb/a", "[FB]", false, "", it) }.single()
        // Quality 1080 comes from the label 1080p, and the referer is the iframe page, not the
        // first one.
        assertEquals(listOf("$s/v.mp4", 1080, "$s/fb/p"), listOf(link.url, link.quality, link.referer))
    }

    @Test
    fun gogoStreamAsksAjaxWithTheEmbedQuery() {
        // The second source has an empty file and must be dropped.
        val s = serve { mapOf("/ajax.php?id=X&refer=R" to """{"source":[{"file":"$it/v.mp4"},{"file":""}]}""") }
        // The ajax query joins the id from the embed URL with the referer passed in, R.
        assertEquals(listOf("$s/v.mp4"), urls(links { GogoStreamExtractor.extractLinks("$s/gogo-stream/streaming.php?id=X", "[GS]", "R", it) }))
    }

    @Test
    fun sendvidReadsTheOpenGraphVideo() {
        val s = serve { mapOf("/sendvid/1" to """<meta property="og:video" content="$it/v.mp4"><meta property="og:video:height" content="480">""") }
        val link = links { SendvidExtractor.resolveLinks("$s/sendvid/1", "[SV]", "", it) }.single()
        // Quality comes from og:video:height.
        assertEquals(listOf("$s/v.mp4", 480), listOf(link.url, link.quality))
    }

    @Test
    fun streamiumAsksGocdnWithTheFragmentId() {
        val s = serve { mapOf("/gocdn.php?v=abc" to """{"file":"$it/v.m3u8"}""") }
        // The id after # in the embed URL becomes the v parameter of gocdn.php.
        assertEquals(listOf("$s/v.m3u8"), urls(links { StreamiumExtractor.extract("$s/gocdn.html#abc", "[ST]", "", it) }))
    }

    @Test
    fun vidnextAndVidooReadTheSourcesArray() {
        val s = serve {
            // A label without digits, HD P, is expected to come back as quality 480.
            mapOf("/vidnext/streaming.php" to "sources:[{file:'$it/n.mp4',label:'HD P'}]",
                "/vidoo/e/1" to """sources: [{file:"$it/o.mp4",label:"720p"},{file:"$it/o.m3u8"}]""",
                "/o.m3u8" to hlsMaster("o480.m3u8", 480))
        }
        val next = links { VidnextExtractor.loadLinks("$s/vidnext/streaming.php?id=1", "[VN]", "", it) }.single()
        assertEquals(listOf("$s/n.mp4", 480, "$s/vidnext/streaming.php?id=1"), listOf(next.url, next.quality, next.referer))
        // The labelled mp4 keeps 720 and the m3u8 becomes its 480 variant, in source order.
        assertEquals(listOf("$s/o.mp4" to 720, "$s/o480.m3u8" to 480), links { VidooClient.loadLinks("$s/vidoo/e/1", "[VO]", it) }.map { it.url to it.quality })
    }

    @Test
    fun clipWatchingJetloadAndBloggerReadTheirPages() {
        val s = serve {
            mapOf("/clipwatching/1" to """sources: [{"src":"$it/c.mp4"}]""",
                "/jetload/1" to "var x_source = '$it/j.mp4';",
                "/blogger/1" to """var VIDEO_CONFIG = {"streams":[{"play_url":"$it/b.mp4","format_id":22}]}""")
        }
        assertEquals(listOf("$s/c.mp4"), urls(links { ClipWatchingClient.loadSources(LinkPlay("$s/clipwatching/1", "[CW]"), it) }))
        assertEquals(listOf("$s/j.mp4"), urls(links { JetloadSource.fetchLinks(LinkPlay("$s/jetload/1", "[JL]"), it) }))
        // A stream with format_id 22 is expected at quality 720.
        assertEquals(720, links { BloggerLinkSource.getLinks("$s/blogger/1", "[BL]", false, it) }.single().quality)
    }

    @Test
    fun rovideoReadsTheFlashvars() {
        // video_url carries a function/0/ prefix before the real address; video_url_text gives the
        // quality.
        val s = serve { mapOf("/rovideo/1" to "var flashvars = {\n video_url: 'function/0/$it/v.mp4/?k=1',\n video_url_text: '720p'\n};") }
        val link = links { Rovideo.fetchLinks("$s/rovideo/1", "[RV]", "", it) }.single()
        // The prefix is dropped and &rnd= with a value is appended to the existing query.
        assert(link.url.startsWith("$s/v.mp4/?k=1&rnd=")) { link.url }
        // Rovideo links ask for the whole file with bytes=0- and name the page as referer.
        assertEquals(listOf(720, "bytes=0-", "$s/rovideo/1"), listOf(link.quality, link.range, link.referer))
    }

    @Test
    fun zippyShareComputesTheDownloadPathAndKeepsASizedFile() {
        val s = serve {
            // The path is computed from the script: 12 % 5 + 3 = 2 + 3 = 5, hence /d/a/5/v.mp4.
            mapOf("/zippyshare/v/a/file.html" to """document.getElementById('dlbutton').href = "/d/a/" + (12 % 5 + 3) + "/v.mp4";""",
                "/d/a/5/v.mp4" to MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes 0-0/2097152").setBody("x"))
        }
        val link = links { ZippyShare.fetchLinks("$s/zippyshare/v/a/file.html", "[ZS]", 1, it) }.single()
        // The size comes from the Content-Range total: 2097152 bytes = 2 × 1024 × 1024, reported
        // as 2.
        assertEquals(listOf("$s/d/a/5/v.mp4", 2), listOf(link.url, link.size))
    }

    @Test
    fun linkPlayServiceReadsTheSourceApi() {
        val s = serve { mapOf("POST /api/source/abc" to """{"data":[{"file":"$it/v720.mp4","label":"720p"}]}""") }
        // The service posts to its own site; the test gives it a client of this machine's server.
        LinkPlayService::class.java.getDeclaredField("api").apply { isAccessible = true }.set(LinkPlayService,
            retrofit2.Retrofit.Builder().baseUrl(s).build().create(LinkPlayService.Api::class.java))
        // Only POST /api/source/abc is served, so the id abc is taken from the /v/abc URL.
        val link = links { LinkPlayService.loadLinks("$s/v/abc", "[FE]", false, it) }.single()
        assertEquals(listOf("$s/v720.mp4", 720), listOf(link.url, link.quality))
    }

    @Test
    fun fallbackHandsOnTheVideoUrlsOfThePageAndNothingForAPageWithout() {
        val s = serve {
            // The second file URL is written with escaped slashes, which must be unescaped.
            mapOf("/other/e/1" to """<video src="$it/f/v720p.mp4"></video><script>file: "$it\/f\/x.m3u8"</script>""",
                "/other/e/2" to "<p>no video here</p>")
        }
        val found = links { FallbackExtractor.extract("$s/other/e/1", "[FX]", "", it) }
        // Quality 720 is read from v720p in the file name; the m3u8 without a height gets 0.
        assertEquals(listOf("$s/f/v720p.mp4" to 720, "$s/f/x.m3u8" to 0), found.map { it.url to it.quality })
        // Only the m3u8 link is marked as HLS.
        assertEquals(listOf(false, true), found.map { it.isHls })
        // A page without video URLs still hands on a list, and it is empty.
        assertEquals(emptyList<LinkPlay>(), links { FallbackExtractor.extract("$s/other/e/2", "[FX]", "", it) })
    }
}
