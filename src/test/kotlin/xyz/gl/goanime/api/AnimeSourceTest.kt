/*
 * Checks that with no settings loaded, every source's URL is its base URL.
 */
package xyz.gl.goanime.api

import org.junit.Assert.assertEquals
import org.junit.Test

class AnimeSourceTest {
    @Test
    fun withoutASettingEachSourceReadsItsOwnSite() {
        AnimeSource.values().forEach { assertEquals(it.getBaseUrl(), it.getUrl()) }
    }
}
