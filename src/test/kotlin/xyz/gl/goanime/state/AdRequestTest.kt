/*
 * Loads the settings, then builds an interstitial on a fresh activity with the splash ad unit id
 * and a listener that records failure. It loads the ad, then idles the main looper once so
 * callbacks posted there run before the assertion.
 */
package xyz.gl.goanime.state

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AdCallbacks
import unnamed.AppSettings
import xyz.gl.goanime.ads.XyzInterstitial

@RunWith(RobolectricTestRunner::class)
class AdRequestTest {

    /** As Splash asks for its interstitial: no ad fills, so the failure callback runs. */
    @Test
    fun unfilledInterstitialEndsInFailure() {
        AppSettings.load(RuntimeEnvironment.getApplication()) {}
        // This stays false unless onAdFailed runs, so the test fails if no failure is reported.
        var failed = false
        XyzInterstitial(Robolectric.buildActivity(Activity::class.java).setup().get()).apply {
            adUnitId = AppSettings.splashAdUnitId()
            adListener = object : AdCallbacks.Listener {
                override fun onAdFailed() { failed = true }
            }
        }.loadAd()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(failed)
    }
}
