/*
 * Wraps a Unity Ads banner in the app's BannerWrapper contract: the view is built lazily with a
 * fixed 320x50 size and registers this object as its listener. show() places the banner centred
 * across the top of the given parent and starts loading it. Unity's load, failure and click
 * callbacks are relayed to the wrapper's listener, and destroy() tears down the Unity view before
 * the base class.
 */
package xyz.gl.goanime.ads.unitywrapper

import android.app.Activity
import android.content.Context
import android.widget.RelativeLayout
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import unnamed.LogUtil
import xyz.gl.goanime.ads.BannerWrapper

class UnityBannerWrapper (
    context: Context,
    listener: BannerWrapper.Listener,
    adId: String
) : BannerWrapper(context, listener), BannerView.IListener {

    /**
     * The context must be an Activity or the cast throws on first access, which may happen in
     * show() or in destroy().
     */
    val bannerView by lazy {
        BannerView(context as Activity, adId, UnityBannerSize(320, 50)).apply {
            this.listener = this@UnityBannerWrapper
        }
    }

    override fun destroy() {
        bannerView.destroy()
        super.destroy()
    }

    override fun show(parent: RelativeLayout) {
        with(bannerView) {
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
        }
        // Clearing the parent first leaves this banner as its only child.
        parent.removeAllViews()
        parent.addView(bannerView)
        try {
            // Loading starts only after the view is attached; a synchronous exception is logged,
            // not rethrown.
            bannerView.load()
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }

    val TAG = UnityBannerWrapper::class.java.simpleName
    override fun onBannerLoaded(bannerAdView: BannerView?) {
        listener.onBannerLoaded()
    }

    /**
     * The error details are dropped; the listener only learns that loading failed.
     */
    override fun onBannerFailedToLoad(bannerAdView: BannerView?, errorInfo: BannerErrorInfo?) {
        listener.onBannerFailed()
    }

    override fun onBannerLeftApplication(bannerAdView: BannerView?) {}
    override fun onBannerClick(bannerAdView: BannerView?) {
        listener.onBannerClick()
    }
}
