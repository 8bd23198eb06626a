/*
 * Opens CommentActivity for one anime and waits up to five seconds, sleeping and idling the main
 * looper, until its WebView has been handed HTML through loadDataWithBaseURL. It then checks the
 * action bar title, that the page contains an address built from the anime id's hashCode, and the
 * WebView's mixed content mode.
 */
package xyz.gl.goanime.view

import android.content.Intent
import android.webkit.WebSettings
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xyz.gl.goanime.R
import xyz.gl.goanime.model.Anime

@RunWith(RobolectricTestRunner::class)
class CommentActivityTest {
    @Test
    fun commentsLoadTheBundledPageForThatAnime() {
        val anime = Anime("https://site.test/anime/one-piece", "One Piece", "", false, "")
        val intent = Intent(RuntimeEnvironment.getApplication(), CommentActivity::class.java).putExtra("anime", anime)
        val activity = Robolectric.buildActivity(CommentActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webview)
        // The loop ends when a page has been loaded or after five seconds. On a timeout, reading
        // data from the null result below throws.
        val deadline = System.currentTimeMillis() + 5000
        while (shadowOf(webView).lastLoadDataWithBaseURL == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        assertEquals("One Piece", activity.supportActionBar!!.title)
        // The expected text is built from String.hashCode of the id, so any change to the id
        // changes it.
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("http://app.example/${anime.id.hashCode()}"))
        // no plain-http content inside a secure page
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
    }
}
