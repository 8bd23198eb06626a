// Stand-in for the Appnext ad SDK's native-ad container view (com.appnext.nativeads).
package com.appnext.nativeads

import android.content.Context
import android.widget.FrameLayout

open class NativeAdView(context: Context) : FrameLayout(context)
