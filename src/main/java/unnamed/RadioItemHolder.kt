/*
 * Binds one radio row of a selection list and forwards a click on the row to the adapter's select,
 * passing the row position.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.R

class RadioItemHolder(
    itemView: View,
    val adapter: SelectionAdapter
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    /**
     * These ids come from the material-dialogs R class, so the item layout must contain md_control
     * and md_title.
     */
    val radioButton: AppCompatRadioButton = itemView.findViewById(R.id.md_control)
    val titleView: TextView = itemView.findViewById(R.id.md_title)

    init {
        itemView.setOnClickListener(this)
    }

    fun setItemEnabled(enabled: Boolean) {
        itemView.isEnabled = enabled
        radioButton.isEnabled = enabled
        titleView.isEnabled = enabled
    }

    override fun onClick(v: View) {
        val adapterPosition = adapterPosition
        // A negative position means the holder is no longer bound to a row, so the click is
        // ignored.
        if (adapterPosition < 0) return
        adapter.select(adapterPosition)
    }
}
