package unnamed

import android.content.Context
import xyz.gl.goanime.ads.UnfilledInterstitialWrapper

// Unity interstitial: its SDK is not in this build, so no ad fills (see UnfilledAds.kt).

class UnityInterstitialWrapper(context: Context, listener: AdCallbacks.Listener, adUnitId: String) :
    UnfilledInterstitialWrapper(context, listener)

// ironSource interstitial: likewise.

class IronsourceInterstitialWrapper(context: Context, listener: AdCallbacks.Listener, adUnitId: String) :
    UnfilledInterstitialWrapper(context, listener)
