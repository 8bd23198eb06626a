package unnamed

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

/** The height of the system navigation bar, which the list keeps its empty state above. */
fun Context.getBottomInset(): Int {
    val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

/** A colour from the theme, e.g. colorPrimary. */
fun Context.getColorFromAttr(@AttrRes attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return value.data
}
