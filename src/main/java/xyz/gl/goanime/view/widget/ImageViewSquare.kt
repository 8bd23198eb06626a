/*
 * An image view measured as a square by reusing the width spec as the height, so its height
 * follows its width.
 */
package xyz.gl.goanime.view.widget

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

class ImageViewSquare(context: Context): AppCompatImageView(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
