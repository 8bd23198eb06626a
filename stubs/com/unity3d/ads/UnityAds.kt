// Stand-in for the Unity Ads SDK (com.unity3d.ads), which no registry reachable here serves.
// Plain stand-in: it lets the project's code run; no ad ever fills.
package com.unity3d.ads

import android.content.Context

object UnityAds {
    @JvmStatic
    fun initialize(context: Context, gameId: String, testMode: Boolean) {
    }
}
