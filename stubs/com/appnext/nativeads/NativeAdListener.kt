// Stand-in for the Appnext ad SDK's native-ad listener (com.appnext.nativeads).
package com.appnext.nativeads

import com.appnext.core.AppnextAdCreativeType
import com.appnext.core.AppnextError

abstract class NativeAdListener {
    open fun adImpression(nativeAd: NativeAd?) {}

    open fun onAdClicked(nativeAd: NativeAd?) {}

    open fun onAdLoaded(nativeAd: NativeAd?, creativeType: AppnextAdCreativeType?) {}

    open fun onError(nativeAd: NativeAd?, error: AppnextError?) {}
}
