package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import xyz.gl.goanime.model.Anime

/**
 * The list form of AnimeAdapter, for the list fragments: the same grid item and the same click to
 * the detail screen, fed by submitList.
 */
class AnimeDiffAdapter : ListAdapter<Anime, AnimeAdapter.AnimeViewHolder>(DIFF) {
    private var adapter: AnimeAdapter? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnimeAdapter.AnimeViewHolder {
        val a = adapter ?: AnimeAdapter(parent.context, currentList).also { adapter = it }
        return a.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: AnimeAdapter.AnimeViewHolder, position: Int) {
        val a = adapter!!
        a.animes = currentList
        a.onBindViewHolder(holder, position)
    }

    private object DIFF : DiffUtil.ItemCallback<Anime>() {
        override fun areItemsTheSame(oldItem: Anime, newItem: Anime) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Anime, newItem: Anime) = oldItem == newItem
    }
}
