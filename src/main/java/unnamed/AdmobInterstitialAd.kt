/*
 * Wraps an InterstitialAd from the Google Mobile Ads library in the AdCallbacks contract. The
 * constructor builds the ad with its unit id and an AdListener that passes each library event to
 * the given AdCallbacks.Listener, logging some of them on the way. Callers run load() first, then
 * wait for onAdLoaded or check isReady() before show(). Both impression and open events map to
 * onAdShown.
 */
package unnamed

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.safedk.android.internal.special.SpecialsBridge

public class AdmobInterstitialAd : AdCallbacks {
    val interstitialAd: InterstitialAd
    val adUnitId:String

    public constructor(context: Context, listener: AdCallbacks.Listener, adUnitId:String) : super(context,
        listener) {
        this.adUnitId = adUnitId
        this.interstitialAd = InterstitialAd(context).apply {
            this.adUnitId = adUnitId
            this.adListener = object : AdListener() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    listener.onAdClicked()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    listener.onAdClosed()
                }

                // The numeric error code is only logged here; the listener's onAdFailed receives
                // no reason.
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    LogUtil.logMessage(TAG, "" + errorCode)
                    listener.onAdFailed()

                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    LogUtil.logMessage(TAG, "onAdImpression")
                    listener.onAdShown()
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    LogUtil.logMessage(TAG, "onAdLoaded")

                    listener.onAdLoaded()
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    LogUtil.logMessage(TAG, "onAdOpened")
                    listener.onAdShown()
                }


            }
        }


    }

    override fun onDestroy() {

    }



    /**
     * Reads isLoaded, so this stays false until a load succeeds and is false again after a failed
     * load.
     */
    override fun isReady(): Boolean {
        return interstitialAd.isLoaded
    }

    /**
     * The base class's load logic runs before a new request is sent with a default AdRequest.
     */
    override fun load() {
        super.load()
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    /**
     * When the ad is not loaded, nothing is displayed and no listener event fires; the unit id is
     * logged in both cases.
     */
    override fun show() {

        if (isReady()) {
            SpecialsBridge.interstitialAdShow(interstitialAd)
        }
        LogUtil.logMessage(TAG, adUnitId)
    }

    companion object {
        private const val TAG = "AdmobInterstitialWrapper"
    }
}
