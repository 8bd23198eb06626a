// Stand-in for the Appnext ad SDK's native ad (com.appnext.nativeads). Plain stand-in: no ad ever
// fills, so loadAd() ends in the listener's onError, posted on the main Looper; the ad's fields stay empty.
package com.appnext.nativeads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.appnext.core.AppnextError

class NativeAd(context: Context, val placementId: String) {
    private var listener: NativeAdListener? = null

    val iconURL: String = ""
    val adTitle: String = ""
    val adDescription: String = ""
    val ctaText: String = ""

    fun setAdListener(listener: NativeAdListener?) {
        this.listener = listener
    }

    fun loadAd(request: NativeAdRequest) {
        Handler(Looper.getMainLooper()).post { listener?.onError(this, AppnextError(AppnextError.NO_ADS)) }
    }

    fun setPrivacyPolicyColor(color: Int) {
    }

    fun downloadAndDisplayImage(imageView: ImageView, url: String) {
    }

    fun setMediaView(mediaView: MediaView) {
    }

    fun registerClickableViews(views: List<View>) {
    }

    fun setNativeAdView(view: NativeAdView) {
    }
}
