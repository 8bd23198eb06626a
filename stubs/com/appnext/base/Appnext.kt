// Stand-in for the Appnext ad SDK (com.appnext.*), which no registry reachable here serves.
// Plain stand-in: it lets the project's code run; no ad ever fills.
package com.appnext.base

import android.content.Context

object Appnext {
    @JvmStatic
    fun init(context: Context) {
    }
}
