// Small working replacement for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base): a
// RecyclerView adapter over a list, each item inflated from one layout and bound by convert().
package com.chad.library.adapter.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseQuickAdapter<T, K : BaseViewHolder>(
    @LayoutRes private val layoutResId: Int,
    data: List<T>?,
) : RecyclerView.Adapter<K>() {

    val data: MutableList<T> = data?.toMutableList() ?: mutableListOf()

    protected abstract fun convert(helper: K?, item: T?)

    private var onItemClickListener: ((adapter: BaseQuickAdapter<T, K>, view: View, position: Int) -> Unit)? = null

    fun getItem(position: Int): T? = data.getOrNull(position)

    fun setOnItemClickListener(listener: (adapter: BaseQuickAdapter<T, K>, view: View, position: Int) -> Unit) {
        onItemClickListener = listener
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K = onCreateDefViewHolder(parent, viewType)

    protected open fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): K = inflateHolder(parent, layoutResId)

    /** The holders are plain BaseViewHolders (K is BaseViewHolder where the code uses this adapter). */
    protected fun inflateHolder(parent: ViewGroup, @LayoutRes layoutResId: Int): K {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        @Suppress("UNCHECKED_CAST")
        return BaseViewHolder(view) as K
    }

    override fun onBindViewHolder(holder: K, position: Int) {
        convert(holder, getItem(position))
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(this, it, holder.adapterPosition) }
    }
}
