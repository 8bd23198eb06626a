/*
 * A TextSwitcher that fades between two factory-made TextViews. Each is centred, bold, 20sp and in
 * the toolbar title colour. It uses the same fade animations as fragment replacement, so a title
 * change fades together with the content. The string-resource setText resolves the string and
 * hands it to TextSwitcher.setText, which fills the hidden child and swaps it in.
 */
package xyz.gl.goanime.view.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.animation.AnimationUtils
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import xyz.gl.goanime.R

class TextViewSmoothSwitch(context: Context, attrs: AttributeSet): TextSwitcher(context, attrs) {
    /**
     * setFactory calls this to create both child views, so each child gets the same styling.
     */
    private val viewFactory = ViewSwitcher.ViewFactory {
        TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(context, R.color.colorTitleToolbar))
            setTypeface(ResourcesCompat.getFont(context, R.font.product_sans_regular), Typeface.BOLD)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        }

    }
    init {
        // The factory has to be set here, before any setText, because the switcher needs its
        // children to exist.
        setFactory(viewFactory)
        val animIn = AnimationUtils.loadAnimation(context, R.anim.fade_in_replace_fragment)
        val animOut = AnimationUtils.loadAnimation(context, R.anim.fade_out_replace_fragment)
        inAnimation = animIn
        outAnimation = animOut
    }

    fun setText(@StringRes textResId: Int) = setText(context.getString(textResId))
}
