// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk). Plain stand-in: it lets the project's
// code run; no ad ever fills.
package com.bytedance.sdk.openadsdk

import android.content.Context

object TTAdSdk {
    @JvmStatic
    fun init(context: Context, config: TTAdConfig) {
    }
}
