package unnamed

import androidx.recyclerview.widget.DiffUtil

/**
 * Items are the same when their keys match. Equal contents mean the row needs no rebind.
 */
class ItemDiffCallback : DiffUtil.ItemCallback<ListItem>() {
    override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
        return oldItem.key() == newItem.key()
    }

    override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
        return oldItem == newItem
    }

}
