package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Playback times: "mm:ss", or "h:mm:ss" from one hour up. */
object TimeFormatter {
    fun format(millis: Long): String {
        val seconds = (millis.coerceAtLeast(0) / 1000).toInt()
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%02d:%02d", m, s)
    }
}

@SuppressLint("InternalInsetResource", "DiscouragedApi")
private fun systemDimen(context: Context, name: String): Int {
    val id = context.resources.getIdentifier(name, "dimen", "android")
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
}

fun getStatusBarHeight(context: Context): Int = systemDimen(context, "status_bar_height")

/** The width of a navigation bar shown at the side in landscape. */
fun getNavbarWidth(context: Context): Int = systemDimen(context, "navigation_bar_width")

fun Context.getNavigationBarHeight(): Int = systemDimen(this, "navigation_bar_height")

fun Context.dpToPx(dp: Float): Float = DeviceUtils.dpToPx(this, dp)

fun isTabletDevice(context: Context): Boolean =
    context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

/** Gives the navigation bar [color] (a translucent one lets the video show through). */
fun Activity.setTransparentNavbar(color: Int) {
    window.navigationBarColor = color
}
