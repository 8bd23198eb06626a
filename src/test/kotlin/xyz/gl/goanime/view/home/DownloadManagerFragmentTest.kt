/*
 * Exercises the download list activity and the completion receiver against Robolectric's
 * DownloadManager shadow. enqueue() adds a request shaped like the app's own downloads, and
 * because nothing is fetched, each test edits the shadow request's status and byte counts to fake
 * progress. The first test reaches the list through the notification receiver, reads a row's
 * percentage and state, then removes the entry through the popup menu and its confirmation dialog.
 * The second checks that an unknown total size gives 0%, and the third sends the completion
 * broadcast and reads the notification it posts.
 */
package xyz.gl.goanime.view.home

import android.app.Application
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import xyz.gl.goanime.R
import xyz.gl.goanime.receiver.OnClickNotificationDownloadingReceiver
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DownloadManagerFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /** Enqueues a download as the downloader does: title = folder, description = file name. */
    private fun enqueue(): Long = manager.enqueue(
        DownloadManager.Request(Uri.parse("http://127.0.0.1/e1.mp4")).setTitle("Local Show").setDescription("e1.mp4")
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "AnimeFox/Local Show/e1.mp4")
    )

    @Test
    fun theListShowsAnEnqueuedDownloadsProgressAndRemovesIt() {
        val id = enqueue()
        // The list reads these shadow fields: 25 of 100 bytes should show as 25%.
        shadowOf(shadowOf(manager).getRequest(id)).apply {
            status = DownloadManager.STATUS_RUNNING; bytesSoFar = 25; totalSize = 100
        }
        // the settings row broadcasts to the receiver, which opens the download manager
        OnClickNotificationDownloadingReceiver().onReceive(app, Intent())
        // The receiver has only the application context, so the started intent is read from the
        // app's shadow, not from an activity's.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(DownloadManagerActivity::class.java.name, started.component!!.className)
        // Building from the started intent keeps any extras the receiver put on it.
        val activity = Robolectric.buildActivity(DownloadManagerActivity::class.java, started).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Measuring and laying out binds the rows; otherwise the view holder at position 0 would
        // be null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("25%", row.findViewById<TextView>(R.id.percent).text.toString())
        assertEquals(app.getString(R.string.state_download_running), row.findViewById<TextView>(R.id.state).text.toString())

        row.findViewById<View>(R.id.menu).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's item views are bypassed: its listener is called with the remove item, then
        // the dialog's positive button confirms the removal.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.remove))
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // The list is checked only after two seconds' worth of posted main-thread work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0, list.adapter!!.itemCount)
        // With its only entry gone, the list shows the empty-state view.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noFile).visibility)
    }

    @Test
    fun aRunningDownloadOfUnknownSizeShowsNoProgress() {
        // A totalSize of -1 means the size is unknown; the row must then show 0% instead of a
        // value computed from 25 and -1.
        shadowOf(shadowOf(manager).getRequest(enqueue())).apply { status = DownloadManager.STATUS_RUNNING; bytesSoFar = 25; totalSize = -1 }
        val activity = Robolectric.buildActivity(DownloadManagerActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals("0%", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.percent).text.toString())
    }

    @Test
    fun theCompletionBroadcastPostsTheNotification() {
        val id = enqueue()
        // setPackage makes the broadcast explicit to this app so its own receiver gets it; the
        // extra carries the id of the download that finished.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.packageName).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()
        // The notification is looked up under the download id, so the id doubles as the
        // notification id.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id.toInt())
        // The expanded text joins title and description, that is folder then file, with " - "
        // between them.
        assertEquals("Local Show - e1.mp4", shadowOf(notification).bigText.toString())
    }
}
