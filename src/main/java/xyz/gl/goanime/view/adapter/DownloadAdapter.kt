/*
 * Renders download rows from a list diffed by ItemDiffCallback, so callers update it through
 * submitList. Binding maps each item's DownloadManager status to a label and color, shows a
 * percentage only while running or paused, and hooks the row's menu button to a popup. The popup
 * offers play, visible only once the download succeeded, which opens the stored file in a video
 * viewer through FileProvider. It also offers remove, which asks for confirmation, then deletes
 * the download and cancels its notification.
 */
package xyz.gl.goanime.view.adapter

import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.safedk.android.utils.Logger
import java.io.File
import unnamed.DownloadItem
import unnamed.DownloadStorage
import unnamed.ItemDiffCallback
import xyz.gl.goanime.R

class DownloadAdapter : ListAdapter<DownloadItem, DownloadAdapter.DownloadViewHolder>(ItemDiffCallback()) {

    override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {
        val item = getItem(position)
        holder.title.text = item.title
        holder.description.text = item.description

        if (item.state == DownloadManager.STATUS_RUNNING || item.state == DownloadManager.STATUS_PAUSED) {
            // For example, 512 of 2048 downloaded shows "25%". The total is 0 or -1 while unknown.
            holder.percent.text = "${if (item.total > 0) (100 * item.downloaded / item.total).toInt() else 0}%"
            holder.percent.visibility = View.VISIBLE
        } else {
            holder.percent.visibility = View.GONE
        }

        // Each when branch assigns both values exactly once, which lets them be vals without
        // initial values.
        @StringRes
        val state: Int
        @ColorRes
        val color: Int
        when (item.state) {
            DownloadManager.STATUS_RUNNING -> {
                state = R.string.state_download_running
                color = R.color.high_score
            }
            DownloadManager.STATUS_PAUSED -> {
                state = R.string.state_download_paused
                color = R.color.low_score
            }
            DownloadManager.STATUS_SUCCESSFUL -> {
                state = R.string.state_download_successful
                color = R.color.colorPrimary
            }
            DownloadManager.STATUS_FAILED -> {
                state = R.string.state_download_fail
                color = R.color.low_score
            }
            else -> {
                state = R.string.state_download_pending
                color = R.color.anime_title_normal
            }
        }

        holder.state.setTextColor(ContextCompat.getColor(holder.state.context, color))
        holder.state.setText(state)

        // Set again on every bind so a recycled holder's button acts on the item now shown.
        holder.menu.setOnClickListener { showItemMenu(holder, item, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadViewHolder {
        return DownloadViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_download_info, parent, false))
    }

    private fun showItemMenu(holder: DownloadViewHolder, item: DownloadItem, anchor: View) {
        val popupMenu = PopupMenu(holder.menu.context, holder.menu)
        popupMenu.inflate(R.menu.popup_menu_download_info)
        popupMenu.menu.findItem(R.id.play).isVisible = item.state == DownloadManager.STATUS_SUCCESSFUL
        popupMenu.setOnMenuItemClickListener { onItemMenuClick(holder, item, it) }
        popupMenu.show()
    }

    private fun onItemMenuClick(holder: DownloadViewHolder, item: DownloadItem, menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.play -> holder.menu.context.openFile(item.title, item.description)
            R.id.remove -> holder.menu.context.showDialogConfirmRemove(item.id)
        }
        // Reports the click as handled for every menu item, including ids not matched above.
        return true
    }

    private fun Context.openFile(folder: String, fileName: String) {
        try {
            // The file sits under the download storage path in a folder named after the item's
            // title, with the description as file name: title X and description ep1.mp4 give
            // <path>/X/ep1.mp4.
            val file = File("${DownloadStorage.getPath(this)}/$folder", fileName)
            // Any exception here or below, such as a file outside the provider's configured paths
            // or no app that can view video, is only printed.
            val path = FileProvider.getUriForFile(this, "$packageName.fileProvider", file)
            val intent = Intent(Intent.ACTION_VIEW)
            // NEW_TASK lets a non-activity context start the viewer; the read grant lets the
            // viewer open the content URI.
            intent.setDataAndType(path, "video/*")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            intent.safeStartActivity(this)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Writes a debug log line, then starts the intent unless the receiver is null.
     */
    private fun Intent?.safeStartActivity(context: Context) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (this == null)
            return

        context.startActivity(this)
    }

    private fun Context.showDialogConfirmRemove(id: Long) {
        MaterialDialog(this).show {
            message(R.string.confirm_remove_file_download)
            cancelOnTouchOutside(true)
            positiveButton(R.string.remove_download) {
                // Inside the dialog's builder this refers to the dialog, so the Context is named
                // explicitly.
                val downloadManager = this@showDialogConfirmRemove.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                downloadManager.remove(id)
                val notificationManager = this@showDialogConfirmRemove.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // toInt keeps only the low 32 bits of the download id.
                notificationManager.cancel(id.toInt())
            }
            negativeButton(R.string.cancel) { it.dismiss() }
        }
    }

    /**
     * Looks up each row's views once at creation so binds reuse them.
     */
    class DownloadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val description: TextView = itemView.findViewById(R.id.description)
        val percent: TextView = itemView.findViewById(R.id.percent)
        val state: TextView = itemView.findViewById(R.id.state)
        val menu: ImageButton = itemView.findViewById(R.id.menu)
    }
}
