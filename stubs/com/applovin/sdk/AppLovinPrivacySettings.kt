// Stand-in for the AppLovin SDK (com.applovin.sdk): its privacy flags, which no ad served here reads.
package com.applovin.sdk

import android.content.Context

object AppLovinPrivacySettings {
    @JvmStatic
    fun setHasUserConsent(hasUserConsent: Boolean, context: Context) {
    }

    @JvmStatic
    fun setIsAgeRestrictedUser(isAgeRestrictedUser: Boolean, context: Context) {
    }

    @JvmStatic
    fun setDoNotSell(doNotSell: Boolean, context: Context) {
    }
}
