// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the interstitial. Plain stand-in: no ad
// ever fills, so loadAd() ends in the listener's onAdFailedToLoad(ERROR_CODE_NO_FILL), posted on the
// main Looper.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(context: Context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null

    val isLoaded: Boolean
        get() = false

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) }
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    fun show() {
    }
}
