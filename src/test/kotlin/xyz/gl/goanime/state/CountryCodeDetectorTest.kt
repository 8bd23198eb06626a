/*
 * Points both country services at one local server, so each request takes the next queued response
 * in order. detect starts a detector and polls the main looper up to 100 times at 50 ms. It
 * returns the country code, "failure" or "timeout". The first round fails once and then answers
 * GB; the second fails twice.
 */
package xyz.gl.goanime.state

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppSettings
import unnamed.CountryCodeDetector
import unnamed.CountryCodeListener

@RunWith(RobolectricTestRunner::class)
class CountryCodeDetectorTest {

    private fun detect(): String {
        var result: String? = null
        CountryCodeDetector(object : CountryCodeListener {
            override fun onCountryCode(countryCode: String) { result = countryCode }
            override fun onFailure() { result = "failure" }
        }).start()
        // About five seconds in all; the first result set by either callback ends the wait.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            result?.let { return it }
            Thread.sleep(50)
        }
        return "timeout"
    }

    @Test
    fun fallsBackToSecondServiceThenFails() {
        val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }
        val url = server.url("/").toString()
        val file = File.createTempFile("settings", ".json").apply { writeText("""{"ip_api_url": "$url", "myip_url": "$url"}""") }
        System.setProperty("goanime.settings", file.path)
        AppSettings.load(RuntimeEnvironment.getApplication()) {}
        // The property is cleared right after loading so it does not reach later tests.
        System.clearProperty("goanime.settings")

        // The first request gets a 500 and the second gets the GB body, so "GB" shows that the
        // detector moved on after the failure.
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("""{"cc": "GB"}"""))
        assertEquals("GB", detect())
        // takeRequest returns requests in arrival order, so this is the path of the first, failed
        // request.
        assertEquals("/json/", server.takeRequest().path)

        server.enqueue(MockResponse().setResponseCode(500))
        // With both answers failing, onFailure sets the result.
        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals("failure", detect())
        server.shutdown()
    }
}
