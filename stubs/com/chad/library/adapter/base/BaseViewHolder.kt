// Small working replacement for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base): a view
// holder that sets its child views by id.
package com.chad.library.adapter.base

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * A missing id throws IllegalArgumentException here; the library's getView returns null
     * instead.
     */
    fun <T : View> getView(@IdRes viewId: Int): T =
        itemView.findViewById<T>(viewId) ?: throw IllegalArgumentException("No view with id $viewId in this item")

    fun setText(@IdRes viewId: Int, value: CharSequence?): BaseViewHolder = apply {
        getView<TextView>(viewId).text = value
    }

    fun setBackgroundColor(@IdRes viewId: Int, @ColorInt color: Int): BaseViewHolder = apply {
        getView<View>(viewId).setBackgroundColor(color)
    }

    fun setTextColor(@IdRes viewId: Int, @ColorInt color: Int): BaseViewHolder = apply {
        getView<TextView>(viewId).setTextColor(color)
    }
}
