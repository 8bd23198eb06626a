// Stand-in for the Appnext ad SDK's interstitial (com.appnext.ads.interstitial). Plain stand-in: no ad
// ever fills, so loadAd() ends in the error callback, posted on the main Looper.
package com.appnext.ads.interstitial

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.appnext.core.AppnextAdCreativeType
import com.appnext.core.AppnextError

class Interstitial(context: Context, val placementId: String) {

    fun interface OnAdLoaded {
        fun adLoaded(bannerId: String, creativeType: AppnextAdCreativeType)
    }

    fun interface OnAdError {
        fun adError(error: String)
    }

    fun interface OnAdClicked {
        fun adClicked()
    }

    fun interface OnAdClosed {
        fun onAdClosed()
    }

    fun interface OnAdOpened {
        fun adOpened()
    }

    private var onAdLoaded: OnAdLoaded? = null
    private var onAdError: OnAdError? = null
    private var onAdClicked: OnAdClicked? = null
    private var onAdClosed: OnAdClosed? = null
    private var onAdOpened: OnAdOpened? = null

    fun setOnAdLoadedCallback(callback: OnAdLoaded?) {
        onAdLoaded = callback
    }

    fun setOnAdErrorCallback(callback: OnAdError?) {
        onAdError = callback
    }

    fun setOnAdClickedCallback(callback: OnAdClicked?) {
        onAdClicked = callback
    }

    fun setOnAdClosedCallback(callback: OnAdClosed?) {
        onAdClosed = callback
    }

    fun setOnAdOpenedCallback(callback: OnAdOpened?) {
        onAdOpened = callback
    }

    val isAdLoaded: Boolean
        get() = false

    fun loadAd() {
        Handler(Looper.getMainLooper()).post { onAdError?.adError(AppnextError.NO_ADS) }
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    fun showAd() {
    }

    fun destroy() {
        onAdLoaded = null
        onAdError = null
        onAdClicked = null
        onAdClosed = null
        onAdOpened = null
    }
}
