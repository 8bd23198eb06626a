/*
 * Starts the ad network SDKs once per process. Audience Network, AppLovin and Appnext always
 * start. Unity, TTAd and IronSource start only when their AppSettings ID is non-empty. AppLovin's
 * privacy flags are then set to fixed values. A boolean guard turns later calls into no-ops.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.appnext.base.Appnext
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.facebook.ads.AudienceNetworkAds
import com.ironsource.mediationsdk.IronSource
import com.unity3d.ads.UnityAds

object AdsInitializer {

    /**
     * Set only after every SDK call below has returned. If one of them throws, this stays false
     * and the next call starts all of them again from the top.
     */
    private var initialized = false

    fun initialize(context: Context) {
        if (!initialized) {
            AudienceNetworkAds.initialize(context)
            if (AppSettings.unityGameId.isNotEmpty()) {
                UnityAds.initialize(context, AppSettings.unityGameId, false)
            }
            if (AppSettings.ttAdAppId.isNotEmpty()) {
                TTAdSdk.init(context,
                        TTAdConfig.Builder()
                                .appId(AppSettings.ttAdAppId)
                                .supportMultiProcess(false)
                                .coppa(0)
                                .setGDPR(0)
                                .build())
            }
            // The mediation provider is assigned before initializeSdk runs, so it is already set
            // when AppLovin starts.
            if (AppSettings.mediationProvider == "max") {
                AppLovinSdk.getInstance(context).mediationProvider = "max"
            }
            AppLovinSdk.initializeSdk(context)
            // These three flags are written with constant values rather than values read from
            // AppSettings, right after AppLovin is initialized.
            AppLovinPrivacySettings.setHasUserConsent(true, context)
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context)
            AppLovinPrivacySettings.setDoNotSell(false, context)
            if (AppSettings.ironSourceAppKey.isNotEmpty()) {
                // The cast means the caller must pass an Activity whenever an IronSource key is
                // configured. Any other Context throws ClassCastException here, after the earlier
                // SDKs have started and before initialized is set.
                IronSource.init(context as Activity?, AppSettings.ironSourceAppKey)
            }
            Appnext.init(context)

            initialized = true
        }
    }
}
