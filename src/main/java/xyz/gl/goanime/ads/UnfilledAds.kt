package xyz.gl.goanime.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.RelativeLayout
import unnamed.AdCallbacks
import unnamed.NativeAdsListener
import unnamed.NativeAdsView

/*
 * Bases of the wrappers for the networks whose SDK is not in this build (no registry here serves
 * it, and the stand-ins in stubs/ hold only what the existing code calls). With no SDK to ask,
 * every request ends as an ad that did not fill: the listener's failure callback runs, on the
 * main thread as an SDK's would.
 */

private val mainThread = Handler(Looper.getMainLooper())

open class UnfilledBannerWrapper(context: Context, listener: Listener) : BannerWrapper(context, listener) {

    override fun show(parent: RelativeLayout) {
        mainThread.post { listener.onBannerFailed() }
    }
}

open class UnfilledInterstitialWrapper(context: Context, private val adListener: AdCallbacks.Listener) :
    AdCallbacks(context, adListener) {

    override fun load() {
        mainThread.post { adListener.onAdFailed() }
    }

    override fun isReady() = false

    override fun show() {}
}

open class UnfilledNativeAdsWrapper(context: Context, private val listener: NativeAdsListener) :
    FrameLayout(context), NativeAdsView {

    override fun loadAd() {
        mainThread.post { listener.onAdError() }
    }

    override fun setNativeBackgroundColor(color: Int) = setBackgroundColor(color)

    // No ad content is ever shown, so there is no text to colour or label.
    override fun setPrimaryTextColor(color: Int) {}

    override fun setSecondTextColor(color: Int) {}

    override fun setTextRemoveAds(text: String) {}
}
