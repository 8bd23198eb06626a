/*
 * Adapts an Appnext Interstitial to the AdCallbacks interface. Load, isReady and show forward to
 * the SDK object, and its loaded, error, clicked, closed and opened callbacks are relayed to the
 * listener. The callbacks are wired once, when the lazy interstitial is first touched.
 */
package xyz.gl.goanime.ads.appnextwrapper

import android.content.Context
import com.appnext.ads.interstitial.Interstitial
import unnamed.AdCallbacks

class AppnextInterstitialWrapper(
    context: Context,
    listener: AdCallbacks.Listener,
    adUnitId: String,
) : AdCallbacks(context, listener) {

    /**
     * Lazy creation runs after the constructor, so placementId, declared below, is already set
     * when it is read here.
     */
    private val interstitial: Interstitial by lazy {
        val inter = Interstitial(context, placementId)
        inter.setOnAdLoadedCallback { _, _ ->
            listener.onAdLoaded()
        }
        inter.setOnAdErrorCallback {
            listener.onAdError()
        }
        inter.setOnAdClickedCallback {
            listener.onAdClicked()
        }
        inter.setOnAdClosedCallback {
            listener.onAdClosed()
        }
        inter.setOnAdOpenedCallback {
            listener.onAdOpened()
        }
        return@lazy inter
    }

    private val placementId: String = adUnitId

    override fun onDestroy() {
        interstitial.destroy()
    }

    override fun isReady(): Boolean {
        return interstitial.isAdLoaded
    }

    override fun load() {
        interstitial.loadAd()
    }

    override fun show() {
        interstitial.showAd()
    }

}
