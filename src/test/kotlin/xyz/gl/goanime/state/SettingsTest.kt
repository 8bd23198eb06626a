/*
 * Loads AppSettings with and without an override file and checks which URLs sources report. The
 * @After hook clears the property, so the next test loads without the file. Without a file, the
 * default source names GOGOANIME and its URL stays at its base. With a file naming only gogoanime,
 * that source moves while KICKASSANIME keeps its base URL.
 */
package xyz.gl.goanime.state

import org.robolectric.RuntimeEnvironment
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.AppSettings
import xyz.gl.goanime.api.AnimeSource

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @After
    fun clear() {
        System.clearProperty("goanime.settings")
    }

    @Test
    fun defaultsNameARealSourceAndKeepBuiltInUrls() {
        AppSettings.load(RuntimeEnvironment.getApplication()) {}
        // The default is uppercased before valueOf, which throws if it names no AnimeSource
        // constant.
        assertEquals(AnimeSource.GOGOANIME, AnimeSource.valueOf(AppSettings.defaultSource().uppercase()))
        assertEquals(AnimeSource.GOGOANIME.getBaseUrl(), AnimeSource.GOGOANIME.getUrl())
    }

    @Test
    fun overrideFilePointsASourceHere() {
        val file = File.createTempFile("settings", ".json").apply { writeText("""{"gogoanime": "http://127.0.0.1:8080"}""") }
        System.setProperty("goanime.settings", file.path)
        AppSettings.load(RuntimeEnvironment.getApplication()) {}
        assertEquals("http://127.0.0.1:8080", AnimeSource.GOGOANIME.getUrl())
        // A source missing from the file keeps its base URL.
        assertEquals(AnimeSource.KICKASSANIME.getBaseUrl(), AnimeSource.KICKASSANIME.getUrl())
    }
}
