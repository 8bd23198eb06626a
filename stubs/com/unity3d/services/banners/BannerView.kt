// Stand-in for the Unity Ads SDK's banner view (com.unity3d.services.banners). Plain stand-in: an
// empty view; no ad ever fills, so load() ends in the listener's onBannerFailedToLoad, posted on the
// main Looper.
package com.unity3d.services.banners

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

class BannerView(activity: Activity, val placementId: String, val size: UnityBannerSize) : FrameLayout(activity) {

    interface IListener {
        fun onBannerLoaded(bannerAdView: BannerView?)
        fun onBannerFailedToLoad(bannerAdView: BannerView?, errorInfo: BannerErrorInfo?)
        fun onBannerLeftApplication(bannerAdView: BannerView?)
        fun onBannerClick(bannerAdView: BannerView?)
    }

    var listener: IListener? = null

    fun load() {
        Handler(Looper.getMainLooper()).post {
            listener?.onBannerFailedToLoad(this, BannerErrorInfo("No fill for placement $placementId", BannerErrorInfo.BannerErrorCode.NO_FILL))
        }
    }

    fun destroy() {
        listener = null
        removeAllViews()
    }
}
