package unnamed

import android.content.Context

/**
 * One network's interstitial: load() requests an ad, show() shows it once isReady().
 */
abstract class AdCallbacks(val context: Context?, val listener: Listener?) {

    /**
     * The networks report one event under several names: a failure as onAdError, onAdFailed
     * or onAdFailedToLoad, an opened ad as onAdOpened or onAdShown. Each name hands on to the
     * next, so a listener hears the event under whichever name it overrides.
     */
    interface Listener {
        fun onAdLoaded() {}
        fun onAdClosed() {}
        fun onAdClicked() {}
        fun onAdOpened() = onAdShown()
        fun onAdShown() {}
        fun onAdError() = onAdFailed()
        fun onAdFailed() = onAdFailedToLoad()
        fun onAdFailedToLoad() {}
    }

    open fun load() {}

    abstract fun isReady(): Boolean

    abstract fun show()

    open fun onDestroy() {}
}
