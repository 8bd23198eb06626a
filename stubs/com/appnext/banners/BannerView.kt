// Stand-in for the Appnext ad SDK's banner view (com.appnext.banners). Plain stand-in: an empty view;
// no ad ever fills, so loadAd() leaves it empty (the callers set no banner listener).
package com.appnext.banners

import android.content.Context
import android.widget.FrameLayout

class BannerView(context: Context) : FrameLayout(context) {
    var placementId: String = ""
    var bannerSize: BannerSize = BannerSize.BANNER

    fun loadAd(request: BannerAdRequest) {
    }

    fun destroy() {
        removeAllViews()
    }
}
