// Stand-in for the AppLovin SDK (com.applovin.sdk, with MAX mediation), which no registry reachable
// here serves. Plain stand-in: it lets the project's code run; no ad ever fills.
package com.applovin.sdk

import android.content.Context

class AppLovinSdk private constructor() {
    var mediationProvider: String? = null

    companion object {
        private var instance: AppLovinSdk? = null

        @JvmStatic
        fun getInstance(context: Context): AppLovinSdk = instance ?: AppLovinSdk().also { instance = it }

        @JvmStatic
        fun initializeSdk(context: Context) {
        }
    }
}
