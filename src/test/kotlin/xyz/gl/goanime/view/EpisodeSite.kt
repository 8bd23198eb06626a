package xyz.gl.goanime.view

import android.os.Looper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A local AnimeHay-like site for the player and downloader tests: each episode page names a
 * master playlist whose variants (360, 720, 1080) are links of this server; [bodies] answers a
 * path (a variant by default gets a body that is no media).
 */
class EpisodeSite {
    val server = MockWebServer()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    val bodies = HashMap<String, MockResponse>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val path = request.path!!.substringBefore('?')
                bodies[path]?.let { return it }
                val ep = Regex("(\\d+)").find(path)?.groupValues?.get(1)
                return when {
                    path.startsWith("/ep") -> MockResponse().setBody("""var player = {"sources": [{"file": "${url("/master$ep.m3u8")}"}]};""")
                    path.startsWith("/master") -> MockResponse().setBody("#EXTM3U\n" + listOf(360, 720, 1080).joinToString("") {
                        "#EXT-X-STREAM-INF:BANDWIDTH=$it,RESOLUTION=${it * 16 / 9}x$it\n${url("/e${ep}_$it.mp4")}\n"
                    })
                    else -> MockResponse().setHeader("Content-Range", "bytes 0-9/104857600").setBody("not a video")
                }
            }
        }
        server.start()
    }

    fun url(path: String) = server.url(path).toString()

    fun anime(episodes: Int = 2) = Anime(
        id = url("/anime"), title = "Local Show", thumbnail = "", isMovie = false, rating = "",
        animeSource = AnimeSource.ANIMEHAY,
        episodes = (1..episodes).map { Episode(url("/ep$it"), "$it") }.toMutableList()
    )

    /** Runs the main looper until [done] holds (the loaders and the player work on other threads). */
    fun waitFor(done: () -> Boolean): Boolean {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(25)
        }
        return false
    }

    fun requested(path: String) = requests.firstOrNull { it.path == path }
}
