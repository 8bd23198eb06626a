// Small working replacement for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base): an adapter
// whose section headers use their own layout and are bound by convertHead(), the entries by convert().
package com.chad.library.adapter.base

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.entity.SectionEntity

abstract class BaseSectionQuickAdapter<T : SectionEntity<*>, K : BaseViewHolder>(
    @LayoutRes layoutResId: Int,
    @LayoutRes private val sectionHeadResId: Int,
    data: List<T>?,
) : BaseQuickAdapter<T, K>(layoutResId, data) {

    protected abstract fun convertHead(helper: K?, item: T?)

    override fun getItemViewType(position: Int): Int =
        if (getItem(position)?.isHeader == true) SECTION_HEADER_VIEW else super.getItemViewType(position)

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): K =
        if (viewType == SECTION_HEADER_VIEW) inflateHolder(parent, sectionHeadResId)
        else super.onCreateDefViewHolder(parent, viewType)

    /**
     * Header rows get no item click listener here, since super is skipped; the library binds item
     * clicks when any holder is created, headers included.
     */
    override fun onBindViewHolder(holder: K, position: Int) {
        if (holder.itemViewType == SECTION_HEADER_VIEW) convertHead(holder, getItem(position))
        else super.onBindViewHolder(holder, position)
    }

    companion object {
        const val SECTION_HEADER_VIEW = 1
    }
}
