package xyz.gl.goanime.ads

import android.app.Activity
import unnamed.AdCallbacks
import unnamed.AdWrapperFactory
import unnamed.AppSettings

/**
 * An interstitial of the network the setting adNetwork names. The listener hears the outcome;
 * showAdIfAvailable() shows a loaded ad and does nothing otherwise.
 */
class XyzInterstitial(private val activity: Activity) {

    var adUnitId = ""
    var adListener: AdCallbacks.Listener? = null
    private var wrapper: AdCallbacks? = null

    fun loadAd() {
        wrapper?.onDestroy()
        wrapper = AdWrapperFactory.createInterstitialWrapper(activity, AppSettings.adNetwork(), adUnitId,
            adListener ?: object : AdCallbacks.Listener {}).also { it.load() }
    }

    fun showAdIfAvailable() {
        wrapper?.takeIf { it.isReady() }?.show()
    }
}
