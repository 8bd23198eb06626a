package unnamed

import android.os.Looper
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.robolectric.Shadows.shadowOf
import xyz.gl.goanime.model.LinkPlay

/**
 * Serves pages on 127.0.0.1 and waits for the links that reach a LinkCallback. A page key is a
 * path prefix, optionally led by the method ("POST /x"); the longest matching key answers.
 */
abstract class LinkTestSupport {
    private val servers = ArrayList<MockWebServer>()

    /** Starts a server; [pages] gets its base URL ("http://127.0.0.1:port") and gives key → body (String or MockResponse). */
    fun serve(pages: (String) -> Map<String, Any>): String {
        val server = MockWebServer().also { servers += it }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val base = "http://127.0.0.1:${server.port}"
        val map = pages(base)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val page = map.entries.filter { "${request.method} ${request.path}".startsWith(it.key) || request.path!!.startsWith(it.key) }
                    .maxByOrNull { it.key.length }?.value ?: return MockResponse().setResponseCode(404)
                return page as? MockResponse ?: MockResponse().setBody(page as String)
            }
        }
        return base
    }

    /** The first list (with [nonEmpty], the first non-empty one) that reaches the callback [start] hands on (empty if none comes within 10 s). */
    fun links(nonEmpty: Boolean = false, start: (LinkCallback) -> Unit): List<LinkPlay> {
        var got: List<LinkPlay>? = null
        start(object : LinkCallback {
            override fun onLinksLoaded(links: List<LinkPlay>) {
                if (got == null && (links.isNotEmpty() || !nonEmpty)) got = links
            }
        })
        val end = System.currentTimeMillis() + 10_000
        while (got == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return got ?: emptyList()
    }

    /** A line packed the way the packed-script format writes it (radix 36). */
    fun pack(code: String): String {
        val word = Regex("\\b\\w+\\b")
        val words = word.findAll(code).map { it.value }.distinct().toList()
        val payload = word.replace(code) { words.indexOf(it.value).toString(36) }.replace("'", "\\'")
        return "eval(function(p,a,c,k,e,d){while(c--)if(k[c])p=p.replace(new RegExp('\\\\b'+c.toString(a)+'\\\\b','g'),k[c]);return p}" +
                "('$payload',36,${words.size},'${words.joinToString("|")}'.split('|'),0,{}))"
    }

    /** A master playlist of one variant, RESOLUTION the last attribute of its line. */
    fun hlsMaster(variant: String, height: Int) =
        "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1,NAME=x,RESOLUTION=1280x$height\n$variant\n"

    @After
    fun stopServers() = servers.forEach { it.shutdown() }
}
