package xyz.gl.goanime.ads.max

import android.content.Context
import xyz.gl.goanime.ads.BannerWrapper
import xyz.gl.goanime.ads.UnfilledBannerWrapper
import xyz.gl.goanime.ads.UnfilledInterstitialWrapper
import unnamed.AdCallbacks

// AppLovin MAX: its SDK is not in this build, so no ad fills (see UnfilledAds.kt).

class MaxBannerWrapper(context: Context, listener: BannerWrapper.Listener, adUnitId: String, adSize: BannerWrapper.BannerSize) :
    UnfilledBannerWrapper(context, listener)

class MaxInterstitialWrapper(context: Context, listener: AdCallbacks.Listener, adUnitId: String) :
    UnfilledInterstitialWrapper(context, listener)
