/*
 * Maps a network key string to a concrete ad wrapper for banners, interstitials or native ads.
 * Each factory method compares the string against the lowercased name of an AdNetwork constant, so
 * callers must pass lowercase keys. Any string that matches no constant, uppercase variants
 * included, falls to a default instead of failing. Banners and interstitials default to Applovin,
 * while native ads default to Facebook. The context, listener and placement id go straight into
 * the chosen wrapper's constructor, and nothing is cached, so each call builds a new wrapper.
 */
package unnamed

import android.content.Context

import xyz.gl.goanime.ads.AdNetwork
import xyz.gl.goanime.ads.BannerWrapper
import xyz.gl.goanime.ads.admobwrapper.AdmobBannerWrapper
import xyz.gl.goanime.ads.applovin.ApplovinBannerWrapper
import xyz.gl.goanime.ads.applovin.ApplovinInterstitialWrapper
import xyz.gl.goanime.ads.appnextwrapper.AppnextBannerWrapper
import xyz.gl.goanime.ads.appnextwrapper.AppnextInterstitialWrapper
import xyz.gl.goanime.ads.appnextwrapper.AppnextNativeAdsWrapper
import xyz.gl.goanime.ads.facebookwrapper.FacebookBannerWrapper
import xyz.gl.goanime.ads.facebookwrapper.FacebookInterstitialWrapper
import xyz.gl.goanime.ads.facebookwrapper.FacebookNativeAdsWrapper
import xyz.gl.goanime.ads.ironsource.IronsourceBannerWrapper
import xyz.gl.goanime.ads.max.MaxBannerWrapper
import xyz.gl.goanime.ads.max.MaxInterstitialWrapper
import xyz.gl.goanime.ads.pangle.PangleBannerWrapper
import xyz.gl.goanime.ads.pangle.PangleInsterstitialWrapper
import xyz.gl.goanime.ads.pangle.PangleNativeWrapper
import xyz.gl.goanime.ads.unitywrapper.UnityBannerWrapper

object AdWrapperFactory {
    @JvmStatic
    fun createBannerWrapper(
        context: Context,
        network: String,
        id: String,
        bannerListener: BannerWrapper.Listener,
        adSize: BannerWrapper.BannerSize
    ): BannerWrapper = when (network) {
        AdNetwork.ADMOB.key -> {
            AdmobBannerWrapper(context, bannerListener, id, adSize)
        }
        // The Unity banner wrapper takes no size argument, so the requested adSize is dropped for
        // this network.
        AdNetwork.UNITY.key -> {
            UnityBannerWrapper(context, bannerListener, id)
        }
        AdNetwork.FACEBOOK.key -> {
            FacebookBannerWrapper(context, bannerListener, id, adSize)
        }
        AdNetwork.APPLOVIN.key -> {
            ApplovinBannerWrapper(context, bannerListener, id, adSize)
        }
        AdNetwork.APPNEXT.key -> {
            AppnextBannerWrapper(context, bannerListener, id, adSize)
        }
        AdNetwork.PANGLE.key -> {
            PangleBannerWrapper(context, bannerListener, id, adSize)
        }
        AdNetwork.MAX.key -> {
            MaxBannerWrapper(context, bannerListener, id, adSize)
        }
        AdNetwork.IRONSOURCE.key -> {
            IronsourceBannerWrapper(context, bannerListener, id, adSize)
        }
        else -> {
            // Fallback for unknown keys: for example "ADMOB" does not equal the key "admob", so it
            // lands here and yields an Applovin banner.
            ApplovinBannerWrapper(context, bannerListener, id, adSize)
        }
    }

    @JvmStatic
    fun createInterstitialWrapper(
        context: Context,
        network: String,
        id: String,
        listener: AdCallbacks.Listener
    ): AdCallbacks = when (network) {
        AdNetwork.ADMOB.key -> {
            AdmobInterstitialAd(context, listener, id)
        }
        AdNetwork.UNITY.key -> {
            UnityInterstitialWrapper(context, listener, id)
        }
        AdNetwork.FACEBOOK.key -> {
            FacebookInterstitialWrapper(context, listener, id)
        }
        AdNetwork.APPLOVIN.key -> {
            ApplovinInterstitialWrapper(context, listener, id)
        }
        AdNetwork.APPNEXT.key -> {
            AppnextInterstitialWrapper(context, listener, id)
        }
        AdNetwork.PANGLE.key -> {
            PangleInsterstitialWrapper(context, listener, id)
        }
        AdNetwork.MAX.key -> {
            MaxInterstitialWrapper(context, listener, id)
        }
        AdNetwork.IRONSOURCE.key -> {
            IronsourceInterstitialWrapper(context, listener, id)
        }
        else -> {
            // Unknown keys, including an empty string, get an Applovin interstitial, the same
            // default the banner factory uses.
            ApplovinInterstitialWrapper(context, listener, id)
        }
    }

    /**
     * Only Facebook, Appnext and Pangle have native wrappers here, so any other key, such as
     * "admob" or "max", gets a Facebook native wrapper.
     */
    @JvmStatic
    fun createNativeAdsWrapper(
        context: Context,
        network: String,
        id: String,
        nativeAdsListener: NativeAdsListener
    ): NativeAdsView = when (network) {
        // Native wrappers take the id before the listener, unlike the banner and interstitial
        // wrappers above.
        AdNetwork.FACEBOOK.key -> {
            FacebookNativeAdsWrapper(context, id, nativeAdsListener)
        }
        AdNetwork.APPNEXT.key -> {
            AppnextNativeAdsWrapper(context, id, nativeAdsListener)
        }
        AdNetwork.PANGLE.key -> {
            PangleNativeWrapper(context, id, nativeAdsListener)
        }
        else -> {
            FacebookNativeAdsWrapper(context, id, nativeAdsListener)
        }
    }

    /**
     * Builds the match key by lowercasing the enum constant name, for example IRONSOURCE becomes
     * "ironsource", so every branch compares against lowercase text.
     */
    private inline val AdNetwork.key: String get() = this.name.lowercase()
}
