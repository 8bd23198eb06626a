// Stand-in for SafeDK (com.safedk.android.*), an ad-review SDK whose build-time rewriting left calls
// in the sources. Plain stand-in: each bridge does the plain call it wraps.
package com.safedk.android.internal.special

import com.google.android.gms.ads.InterstitialAd

object SpecialsBridge {
    @JvmStatic
    fun interstitialAdShow(interstitialAd: InterstitialAd) {
        interstitialAd.show()
    }
}
