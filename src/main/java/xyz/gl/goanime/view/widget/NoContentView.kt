/*
 * A TextView for empty states that shows one image above its text. The image comes from the first
 * NoContentView styleable attribute at inflation and can be replaced later with setImage.
 */
package xyz.gl.goanime.view.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.TextView
import xyz.gl.goanime.R

class NoContentView(context: Context, attrs: AttributeSet) : TextView(context, attrs) {
    init {
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.NoContentView, 0, 0)
        val drawable = attrsArray.getDrawable(0)
        attrsArray.recycle()
        setImage(drawable)
    }

    /**
     * Passing null removes the top image.
     */
    fun setImage(drawable: Drawable?) = setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
}
