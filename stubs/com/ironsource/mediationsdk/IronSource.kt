// Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk), which no registry reachable
// here serves. Plain stand-in: it lets the project's code run; no ad ever fills.
package com.ironsource.mediationsdk

import android.app.Activity

object IronSource {
    @JvmStatic
    fun init(activity: Activity?, appKey: String) {
    }
}
