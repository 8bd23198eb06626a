/*
 * DiffUtil callback that treats items with equal key() as the same item and equal by == as having
 * unchanged contents.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

class ItemDiffCallback<T : ListItem> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem.key() == newItem.key()
    }

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem == newItem
    }

}
