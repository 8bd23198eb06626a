/*
 * Loads a Typeface for a MaterialDialog, either directly from a font resource or from a theme
 * attribute that points at one, resolved with the dialog's window context. A loading error is
 * printed and gives null instead of an exception.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.AttrRes
import androidx.annotation.CheckResult
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.utils.MDUtil

@CheckResult
internal fun MaterialDialog.resolveFont(@FontRes res: Int? = null , @AttrRes attr: Int? = null): Typeface? {
    MDUtil.assertOneSet("font", attr, res)
    // When res is set it is used and attr is not looked at.
    if (res != null) {
        return windowContext.loadFont(res)
    }

    attr ?: throw IllegalArgumentException("Required value was null.")

    val ta = this.windowContext.theme.obtainStyledAttributes(intArrayOf(attr))
    try {
        val resId = ta.getResourceId(0, 0)
        // An attribute that is missing from the theme or holds no resource gives id 0, which is
        // returned as no font.
        if (resId == 0) {
            return null
        }
        return windowContext.loadFont(resId)
    } finally {
        // The typed array is recycled on every path, including both returns above.
        ta.recycle()
    }
}

internal fun Context.loadFont(@FontRes fontRes: Int): Typeface? {
    return try {
        ResourcesCompat.getFont(this, fontRes)
    } catch (t: Throwable) {
        t.printStackTrace()
        null
    }
}
