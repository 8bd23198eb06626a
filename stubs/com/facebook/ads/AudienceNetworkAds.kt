// Stand-in for Meta Audience Network (com.facebook.ads), which no registry reachable here serves.
// Plain stand-in: it lets the project's code run; no ad ever fills.
package com.facebook.ads

import android.content.Context

object AudienceNetworkAds {
    @JvmStatic
    fun initialize(context: Context) {
    }
}
