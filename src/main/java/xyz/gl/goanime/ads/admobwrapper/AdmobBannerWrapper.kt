package xyz.gl.goanime.ads.admobwrapper

import android.content.Context
import xyz.gl.goanime.ads.BannerWrapper
import xyz.gl.goanime.ads.UnfilledBannerWrapper

// AdMob banner: its SDK is not in this build, so no ad fills (see UnfilledAds.kt).

class AdmobBannerWrapper(context: Context, listener: BannerWrapper.Listener, adUnitId: String, adSize: BannerWrapper.BannerSize) :
    UnfilledBannerWrapper(context, listener)
