package unnamed

import android.content.Context

/** Records a shown interstitial, for the spacing of the next one. */
class AdTracker private constructor() {

    fun onAdShown() = ActiveSubscription.recordInterstitialShown()

    companion object {
        fun with(context: Context) = AdTracker()
    }
}
