package xyz.gl.goanime.ads

import android.app.Activity
import unnamed.AdCallbacks
import unnamed.AdWrapperFactory
import unnamed.AppSettings

/**
 * An interstitial of the network the setting adNetwork names. The listener hears the outcome;
 * show() shows a loaded ad and does nothing otherwise.
 */
class XyzInterstitial(private val activity: Activity) {

    var adUnitId = ""
    var adListener: AdCallbacks.Listener? = null
    private var wrapper: AdCallbacks? = null

    @JvmName("assignAdUnitId")
    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun setListener(listener: AdCallbacks.Listener) {
        adListener = listener
    }

    fun load() {
        wrapper?.onDestroy()
        wrapper = AdWrapperFactory.createInterstitialWrapper(activity, AppSettings.adNetwork(), adUnitId,
            adListener ?: object : AdCallbacks.Listener {}).also { it.load() }
    }

    fun loadAd() = load()

    fun show() {
        wrapper?.takeIf { it.isReady() }?.show()
    }

    fun showAdIfAvailable() = show()
}
