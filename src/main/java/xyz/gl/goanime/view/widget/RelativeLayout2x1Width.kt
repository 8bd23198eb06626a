/*
 * A RelativeLayout forced to half its width in height, set as EXACTLY: a 721 px width gives 360 px
 * after integer division.
 */
package xyz.gl.goanime.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class RelativeLayout2x1Width(context: Context, attrs: AttributeSet): RelativeLayout(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = width / 2
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
