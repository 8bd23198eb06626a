/*
 * An ImageButton measured as a square by passing the height spec for both dimensions, so its width
 * follows its height.
 */
package xyz.gl.goanime.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton

class ImageButtonSquareByHeight(context: Context, attrs: AttributeSet): ImageButton(context, attrs){
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, heightMeasureSpec)
    }
}
