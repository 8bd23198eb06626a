/*
 * Shows one button per episode, with its watch progress, and marks the episode whose id matches
 * the last id the database holds for this anime. That last id is read at creation and again on
 * each onDataChanged, which also redraws every row. Clicks report the row position to the caller.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import xyz.gl.goanime.R
import xyz.gl.goanime.model.Episode

class EpisodeAdapter(
    private val context: Context,
    private val animeId: String,
    private val episodes: List<Episode>,
    private val onClickEpisode: (Int) -> Unit
) : RecyclerView.Adapter<EpisodeAdapter.ItemViewHolder>(), OnDataChangedListener {

    private val episodeDB: AnimeDatabase = AnimeDatabase.getInstance(context)
    private var last: String = episodeDB.getLastEpisodeId(animeId)

    fun isLast(id: String): Boolean {
        // An empty id never counts as last, so an empty stored value marks no episode.
        return id == last && id.isNotEmpty()
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val episode = episodes[position]
        holder.button.text = episode.name
        // The callback gets the position, not the episode, so the caller must index into the same
        // episodes list.
        holder.button.setOnClickListener { onClickEpisode(position) }

        if (isLast(episode.id)) {
            holder.button.setBackgroundResource(R.drawable.bg_last_episode)
        } else {
            holder.button.setBackgroundResource(R.drawable.bg_episode_normal)
        }

        // Progress is queried from the database on every bind, not cached.
        holder.progressBar.progress = episodeDB.getEpisodeProgress(episode)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_episode, parent, false)
        return ItemViewHolder(v)
    }

    override fun getItemCount(): Int = episodes.size

    override fun onDataChanged() {
        last = episodeDB.getLastEpisodeId(animeId)
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val button: Button = itemView.findViewById(R.id.episode)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progress)
    }
}
