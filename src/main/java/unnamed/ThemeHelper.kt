package unnamed

import android.app.Activity
import xyz.gl.goanime.R

object ThemeHelper {

    /** The app theme; it follows the night mode set before it. */
    fun applyTheme(activity: Activity) = activity.setTheme(R.style.AppTheme)
}
