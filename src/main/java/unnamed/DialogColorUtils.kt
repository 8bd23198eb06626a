package unnamed

import android.graphics.Color
import androidx.annotation.AttrRes
import androidx.annotation.CheckResult
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.utils.MDUtil
import kotlin.Function1

/**
 * Returns a modified version of this color with the specified alpha. The alpha should be between
 * 0-1.
 */
@CheckResult
@ColorInt
fun Int.withAlpha(alpha: Float): Int {
    // Alpha 0.5 gives 127, because toInt truncates 127.5. RGB is kept and the old alpha is
    // replaced. Values outside 0–1 are not clamped here.
    return Color.argb(
            (255 * alpha).toInt(),
            Color.red(this),
            Color.green(this),
            Color.blue(this))
}

/**
 * Resolves a color for this dialog.
 *
 * @param res An optional color resource ID.
 * @param attr An optional attribute resource ID.
 * @param fallback An optional fallback.
 */
@CheckResult
@ColorInt
fun MaterialDialog.resolveColor(
    @ColorRes res: Int? = null,
    @AttrRes attr: Int? = null,
    fallback: (() -> Int)? = null
): Int = MDUtil.resolveColor(windowContext, res, attr, fallback)

/**
 * Resolves multiple colors for this dialog.
 *
 * @param attrs Indexes of attributes to resolve.
 * @param fallback An optional fallback.
 */
@CheckResult
fun MaterialDialog.resolveColors(
    attrs: IntArray,
    fallback: Function1<Int, Int>? = null
): IntArray = MDUtil.resolveColors(windowContext, attrs, fallback)
