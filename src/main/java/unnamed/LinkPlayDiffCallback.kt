package unnamed

import androidx.recyclerview.widget.DiffUtil
import xyz.gl.goanime.model.LinkPlay

/** Links are the same row when their URLs match. */
class LinkPlayDiffCallback : DiffUtil.ItemCallback<LinkPlay>() {
    override fun areItemsTheSame(oldItem: LinkPlay, newItem: LinkPlay) = oldItem.url == newItem.url

    override fun areContentsTheSame(oldItem: LinkPlay, newItem: LinkPlay) = oldItem == newItem
}
