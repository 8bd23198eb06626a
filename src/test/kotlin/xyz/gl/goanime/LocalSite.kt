package xyz.gl.goanime

import android.os.Looper
import java.io.File
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppSettings
import xyz.gl.goanime.api.AnimeSource

/** A site on 127.0.0.1 answering [pages] (path with its query, or path alone → body, an empty page else); every source's setting points at it. */
class LocalSite(private val pages: Map<String, String>) {
    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setBody(pages[request.path!!] ?: pages[request.requestUrl!!.encodedPath] ?: "")
        }
        start(InetAddress.getByName("127.0.0.1"), 0)
    }
    val url = server.url("").toString().trimEnd('/')

    init {
        val keys = AnimeSource.values().map { it.name.lowercase() } + listOf("ajax_gogocdn", "ip_api_url", "myip_url")
        val json = keys.joinToString(",", "{", "}") { "\"$it\": \"$url\"" }
        System.setProperty("goanime.settings", File.createTempFile("settings", ".json").apply { writeText(json) }.path)
        AppSettings.load(RuntimeEnvironment.getApplication()) {}
    }

    companion object {
        /** Runs the main looper until [done] holds (loaders work on other threads). */
        fun idleUntil(done: () -> Boolean): Boolean {
            repeat(400) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return true
                Thread.sleep(50)
            }
            return false
        }
    }
}
