/*
 * A Button measured as a square by reusing the width spec as the height, so its height follows its
 * width.
 */
package xyz.gl.goanime.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class SquareButton(context: Context, attrs: AttributeSet): Button(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
