package unnamed

import android.view.ViewGroup
import xyz.gl.goanime.R
import xyz.gl.goanime.model.CategorySection

class CategorySectionAdapter(
    layoutResId: Int,
    sectionHeadResId: Int,
    data: List<CategorySection>
) : gk<CategorySection, hk>(layoutResId, sectionHeadResId, data) {

    var isTv = false

    override fun H_2(parent: ViewGroup, viewType: Int): hk {
        // isTv is read from the parent context when a holder is created, so it is set before j
        // binds any item.
        isTv = parent.context.isTvDevice()
        return super.H_2(parent, viewType)
    }

    override fun O(helper: hk?, item: CategorySection?) {
        helper?.e(R.id.header, item?.header)
    }

    override fun j(helper: hk?, item: CategorySection?) {
        val category = item?.t
        helper?.e(R.id.category, category?.name)
        helper?.c(R.id.category, category?.color!!.backgroundColor)
        helper?.f(R.id.category, category?.color!!.textColor)
        if (isTv) {
            // On TV, a focused item is scaled to 1.2 and goes back to 1 when it loses focus.
            helper!!.itemView.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) v.animate().scaleX(1.2f).scaleY(1.2f).start() else v.animate().scaleX(1f).scaleY(1f).start()
            }
        }
    }
}
