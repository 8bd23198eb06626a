// Stand-in for the Appnext ad SDK's native-ad media view (com.appnext.nativeads): an empty view.
package com.appnext.nativeads

import android.content.Context
import android.widget.FrameLayout

class MediaView(context: Context) : FrameLayout(context)
