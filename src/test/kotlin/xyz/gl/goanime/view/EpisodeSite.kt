package xyz.gl.goanime.view

import android.os.Looper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.robolectric.Shadows.shadowOf
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import java.time.Duration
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

    /** Runs the main looper (and the clock) until [done] holds: the loaders and the player work on other threads. */
    fun waitFor(done: () -> Boolean): Boolean {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** [seconds] of silent-header MP3 frames (32 kbps, 32 kHz, mono): a medium the player can prepare and seek. */
    fun mp3(seconds: Int): MockResponse {
        val frames = seconds * 1000 / 36
        val bytes = ByteArray(frames * 144)
        for (i in 0 until frames) {
            bytes[i * 144] = 0xFF.toByte(); bytes[i * 144 + 1] = 0xFB.toByte(); bytes[i * 144 + 2] = 0x18; bytes[i * 144 + 3] = 0xC0.toByte()
        }
        return MockResponse().setBody(Buffer().write(bytes))
    }

    fun requested(path: String) = requests.firstOrNull { it.path == path }
}
