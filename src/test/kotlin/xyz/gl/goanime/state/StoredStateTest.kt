/*
 * Reads the search button's visibility on a newly built MainActivity at each step, so each read
 * reflects the flags stored at that moment. With fresh settings the button is gone; once the
 * checked and matched flags are set it shows, and ads are ready and not suppressed. Setting VIP
 * then makes every VIP check true and suppresses ads.
 */
package xyz.gl.goanime.state

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.ActiveSubscription
import unnamed.AppSettings
import unnamed.NetworkUtils
import unnamed.isVip
import xyz.gl.goanime.R
import xyz.gl.goanime.view.home.MainActivity

@RunWith(RobolectricTestRunner::class)
class StoredStateTest {

    /**
     * A new activity is built on each call, since the button's visibility is taken from the flags
     * when the screen is set up.
     */
    private fun searchButton() =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<View>(R.id.search).visibility

    /** Splash writes the gate as checked/matched; the home screen reads it as logged-in/onboarded. */
    @Test
    fun startGateShowsSearchAndAllowsAdsUntilVip() {
        AppSettings.load(RuntimeEnvironment.getApplication()) {}
        // This is read before any flag is set.
        assertEquals(View.GONE, searchButton())
        NetworkUtils.setChecked(true)
        NetworkUtils.setMatched(true)
        assertEquals(View.VISIBLE, searchButton())
        assertTrue(NetworkUtils.isAdReady() && !NetworkUtils.isAdSuppressed())
        ActiveSubscription.setVip(true)
        assertTrue(NetworkUtils.isVip() && ActiveSubscription.isPremium() && isVip() && NetworkUtils.isAdSuppressed())
    }
}
