/*
 * RecyclerView list adapter that shows download links as rows, each with a title, a size and a
 * menu button. ListAdapter diffs each submitted list with LinkPlayDiffCallback. Every bind wires
 * the row's button to a popup menu; choosing its download item forwards that row's link to the
 * listener registered through setListener. Rows whose size is 0 hide the button, so those links
 * cannot be passed on.
 */
package unnamed

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import xyz.gl.goanime.R
import xyz.gl.goanime.model.LinkPlay

class DownloadLinkAdapter : ListAdapter<LinkPlay, DownloadLinkAdapter.DownloadViewHolder>(LinkPlayDiffCallback()) {

    companion object {
        private fun showPopupMenu(holder: DownloadViewHolder, adapter: DownloadLinkAdapter, play: LinkPlay, v: View) {
            val popupMenu = PopupMenu(holder.menuButton.context, holder.menuButton)
            popupMenu.inflate(R.menu.popup_menu_download)
            popupMenu.setOnMenuItemClickListener { item -> handleMenuItem(adapter, play, item) }
            popupMenu.show()
        }

        private fun handleMenuItem(adapter: DownloadLinkAdapter, play: LinkPlay, item: MenuItem): Boolean {
            if (item.itemId == R.id.download && adapter.listener != null) {
                adapter.listener?.onLinkPlay(play)
            }
            // Returns true for every item, so the click counts as handled even when it is not
            // download or no listener is set.
            return true
        }
    }

    /**
     * Stays null until setListener is called; until then, download choices are ignored.
     */
    private var listener: LinkPlayCallback? = null

    fun setListener(onChoseDownloadItemListener: LinkPlayCallback) {
        this.listener = onChoseDownloadItemListener
    }

    override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {
        val play = getItem(position)
        // Example: a name of "Ep 1" and a quality of 720 render as "Ep 1 - 720".
        holder.titleView.text = "${play.name} - ${play.quality}"
        holder.sizeView.text = "${play.size}MB"
        // A size of 0 hides the menu, so such a link can never reach the listener.
        holder.menuButton.visibility = if (play.size == 0) View.GONE else View.VISIBLE
        // The listener is set again on each bind, so a recycled view acts on its current row's
        // link.
        holder.menuButton.setOnClickListener { v -> showPopupMenu(holder, this@DownloadLinkAdapter, play, v) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_download_episode, parent, false)
        return DownloadViewHolder(v)
    }

    class DownloadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.title)
        val sizeView: TextView = itemView.findViewById(R.id.size)
        val menuButton: ImageButton = itemView.findViewById(R.id.menu)
    }
}
