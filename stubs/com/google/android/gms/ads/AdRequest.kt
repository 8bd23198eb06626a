// Stand-in for Google Mobile Ads (com.google.android.gms.ads, the pre-v20 interstitial API), which no
// registry reachable here serves: the ad request.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}
