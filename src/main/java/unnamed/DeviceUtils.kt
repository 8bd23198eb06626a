/*
 * Stateless helpers on a Context or Activity: converting dp to pixels by screen density, reading
 * screen width and TV mode, the status bar colour, and showing or hiding the soft keyboard for the
 * focused view.
 */
package unnamed

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import xyz.gl.goanime.R

object DeviceUtils {

    /**
     * Scales by the display density, so 56dp at density 3.0 gives 168px.
     */
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun isTv(context: Context): Boolean =
        (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

    /** The height the app bar scrolls away: one toolbar (56dp). */
    fun getScrollRange(context: Context): Int = dpToPx(context, 56f).toInt()

    fun getStatusBarColor(context: Context): Int = ContextCompat.getColor(context, R.color.colorPrimaryDark)

    fun hideKeyboard(activity: Activity) {
        // With no focused view there is no window token to act on, so it returns without doing
        // anything.
        val view = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
