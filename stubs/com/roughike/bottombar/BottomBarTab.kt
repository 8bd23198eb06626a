// Small working replacement for roughike BottomBar (com.roughike.bottombar): one tab, an icon over its
// title; the selected tab is drawn at full strength, the others faded.
package com.roughike.bottombar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class BottomBarTab internal constructor(context: Context, icon: Drawable?, title: CharSequence) : LinearLayout(context) {
    private val iconView = ImageView(context)
    private val titleView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        isClickable = true
        val iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt()
        iconView.setImageDrawable(icon)
        addView(iconView, LayoutParams(iconSize, iconSize))
        titleView.text = title
        titleView.gravity = Gravity.CENTER
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setSelected(false)
    }

    val title: CharSequence
        get() = titleView.text

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        alpha = if (selected) 1f else 0.6f
    }
}
