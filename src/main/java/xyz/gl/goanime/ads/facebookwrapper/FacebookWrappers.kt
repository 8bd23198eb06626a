/*
 * Gives the Meta Audience Network banner, interstitial and native ad classes the constructors
 * callers expect, each passing only its context and listener to the matching unfilled base class.
 */
package xyz.gl.goanime.ads.facebookwrapper

import android.content.Context
import xyz.gl.goanime.ads.BannerWrapper
import xyz.gl.goanime.ads.UnfilledBannerWrapper
import xyz.gl.goanime.ads.UnfilledNativeAdsWrapper
import xyz.gl.goanime.ads.UnfilledInterstitialWrapper
import unnamed.AdCallbacks
import unnamed.NativeAdsListener

// Meta Audience Network: its SDK is not in this build, so no ad fills (see UnfilledAds.kt).

class FacebookBannerWrapper(context: Context, listener: BannerWrapper.Listener, adUnitId: String, adSize: BannerWrapper.BannerSize) :
    UnfilledBannerWrapper(context, listener)

class FacebookInterstitialWrapper(context: Context, listener: AdCallbacks.Listener, adUnitId: String) :
    UnfilledInterstitialWrapper(context, listener)

/**
 * Takes the ad unit before the listener, unlike the banner and interstitial constructors.
 */
class FacebookNativeAdsWrapper(context: Context, adUnitId: String, listener: NativeAdsListener) :
    UnfilledNativeAdsWrapper(context, listener)
