package xyz.gl.goanime.ads

import android.content.Context
import android.widget.RelativeLayout

/**
 * One network's banner. show() puts it into the parent and requests an ad; the listener hears
 * the outcome.
 */
abstract class BannerWrapper(val context: Context, protected val listener: Listener) {

    interface Listener {
        fun onBannerLoaded()
        fun onBannerFailed()
        fun onBannerClick()
    }

    enum class BannerSize { SMALL, LARGE }

    abstract fun show(parent: RelativeLayout)

    open fun destroy() {}
}
