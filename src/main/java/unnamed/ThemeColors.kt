package unnamed

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

/** A colour from the theme, e.g. colorPrimary. */
fun Context.getColorFromAttr(@AttrRes attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return value.data
}
