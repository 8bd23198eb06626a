package xyz.gl.goanime.state

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ActiveSubscription
import unnamed.NetworkUtils
import unnamed.isVip

@RunWith(RobolectricTestRunner::class)
class StoredStateTest {

    /** Splash writes the gate as checked/matched; the home screen reads it as logged-in/onboarded. */
    @Test
    fun startGateOpensSearchAndAdsUntilVip() {
        assertFalse(ActiveSubscription.isLoggedIn() && ActiveSubscription.isOnboarded())
        NetworkUtils.setChecked(true)
        NetworkUtils.setMatched(true)
        assertTrue(ActiveSubscription.isLoggedIn() && ActiveSubscription.isOnboarded() && ActiveSubscription.isMatchId())
        assertTrue(NetworkUtils.isAdReady() && !NetworkUtils.isAdSuppressed())
        ActiveSubscription.setVip(true)
        assertTrue(NetworkUtils.isVip() && ActiveSubscription.isPremium() && isVip() && NetworkUtils.isAdSuppressed())
    }
}
