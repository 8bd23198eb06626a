/*
 * Shows an Appnext banner inside a caller-supplied RelativeLayout, mapping the app's banner size
 * onto an Appnext size. The BannerView is built lazily on first use, so show and destroy work on
 * the same instance. Show replaces whatever the parent held, then requests an ad.
 */
package xyz.gl.goanime.ads.appnextwrapper

import android.content.Context
import android.widget.RelativeLayout
import com.appnext.banners.BannerAdRequest
import com.appnext.banners.BannerSize
import com.appnext.banners.BannerView
import unnamed.LogUtil
import xyz.gl.goanime.ads.BannerWrapper

class AppnextBannerWrapper(
    context: Context,
    listener: BannerWrapper.Listener,
    adUnitId: String,
    adSize: BannerWrapper.BannerSize,
) : BannerWrapper(context, listener) {

    /**
     * Lazy creation runs after the constructor has finished, so placementId, declared below, is
     * already set when it is read here.
     */
    private val bannerView: BannerView by lazy {
        val banner = BannerView(context)
        banner.placementId = placementId
        // SMALL maps to BANNER; every other value falls back to LARGE_BANNER.
        banner.bannerSize = when (adSize) {
            BannerWrapper.BannerSize.SMALL -> com.appnext.banners.BannerSize.BANNER
            else -> com.appnext.banners.BannerSize.LARGE_BANNER
        }
        return@lazy banner
    }
    private val placementId: String = adUnitId

    override fun destroy() {
        bannerView.destroy()
    }

    override fun show(parent: RelativeLayout) {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        bannerView.layoutParams = layoutParams
        // Clearing the parent first leaves the banner as its only child.
        parent.removeAllViews()
        parent.addView(bannerView)
        // A failing load request is passed to LogUtil.logException instead of propagating to the
        // caller.
        try {
            bannerView.loadAd(BannerAdRequest())
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }

}
