/*
 * Binds a sectioned list of categories: header rows show the section title, and item rows show the
 * category name in the category's own background and text colors. On a TV each bound item scales
 * to 1.2 while it has focus and back to 1 when focus leaves.
 */
package unnamed

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import xyz.gl.goanime.R
import xyz.gl.goanime.model.CategorySection

class CategorySectionAdapter(
    layoutResId: Int,
    sectionHeadResId: Int,
    data: List<CategorySection>
) : BaseSectionQuickAdapter<CategorySection, BaseViewHolder>(layoutResId, sectionHeadResId, data) {

    var isTv = false

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // isTv is read from the parent context when a holder is created, so it is set before convert
        // binds any item.
        isTv = DeviceUtils.isTv(parent.context)
        return super.onCreateDefViewHolder(parent, viewType)
    }

    override fun convertHead(helper: BaseViewHolder?, item: CategorySection?) {
        helper?.setText(R.id.header, item?.header)
    }

    override fun convert(helper: BaseViewHolder?, item: CategorySection?) {
        val category = item?.t
        helper?.setText(R.id.category, category?.name)
        // The !! throws when an item has no category or no color, so every non-header item needs
        // both.
        helper?.setBackgroundColor(R.id.category, category?.color!!.backgroundColor)
        helper?.setTextColor(R.id.category, category?.color!!.textColor)
        if (isTv) {
            // A new focus listener is set on each bind and replaces the one from the item this
            // recycled view showed before.
            helper!!.itemView.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) v.animate().scaleX(1.2f).scaleY(1.2f).start() else v.animate().scaleX(1f).scaleY(1f).start()
            }
        }
    }
}
