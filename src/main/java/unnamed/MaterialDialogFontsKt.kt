package unnamed

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.AttrRes
import androidx.annotation.CheckResult
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import com.afollestad.materialdialogs.MaterialDialog

@CheckResult
internal fun MaterialDialog.resolveFont(@FontRes res: Int? = null , @AttrRes attr: Int? = null): Typeface? {
    DialogUtil.assertOneSet("font", attr, res)
    if (res != null) {
        return i().loadFont(res)
    }

    // When res is null, attr must be non-null, otherwise IllegalArgumentException is thrown.
    attr ?: throw IllegalArgumentException("Required value was null.".toString())

    val ta = this.i().theme.obtainStyledAttributes(intArrayOf(attr))
    try {
        val resId = ta.getResourceId(0, 0)
        // 0 means the theme gives no font resource for attr, so null is returned.
        if (resId == 0) {
            return null
        }
        return i().loadFont(resId)
    } finally {
        // The TypedArray is recycled on every path, including the early return.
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
