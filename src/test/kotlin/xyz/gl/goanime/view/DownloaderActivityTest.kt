/*
 * Runs DownloaderActivity on the local EpisodeSite and checks what it passes to the platform
 * DownloadManager, through Robolectric's shadow of that service. downloadFirstLink waits for the
 * three probed links, opens the first row's menu and picks Download. One test grants the storage
 * permission first and inspects the single enqueued request. The other leaves the permission
 * ungranted, answers the permission request with a denial and expects nothing to be enqueued.
 */
package xyz.gl.goanime.view

import android.Manifest
import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Parcelable
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import xyz.gl.goanime.R

@RunWith(RobolectricTestRunner::class)
class DownloaderActivityTest {
    private val site = EpisodeSite()
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    /**
     * The shadow records every enqueued request, so tests can count and read them.
     */
    private val downloads = shadowOf(manager)

    @After
    fun stop() = site.server.shutdown()

    /** Opens the downloader on episode 1, waits for its probed links and picks Download on the first (1080p). */
    private fun downloadFirstLink(): DownloaderActivity {
        val activity = Robolectric.buildActivity(
            DownloaderActivity::class.java,
            Intent(app, DownloaderActivity::class.java).putExtra("anime", site.anime() as Parcelable)
        ).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Three rows, one for each variant in the master playlist.
        assertTrue(site.waitFor { (list.adapter?.itemCount ?: 0) == 3 })
        // the links are in: the spinner is gone
        assertEquals(android.view.View.GONE, activity.findViewById<android.view.View>(R.id.progressBar).visibility)
        // Laying out the list creates the row holders that findViewHolderForAdapterPosition
        // returns.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.menu).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's click listener is called with the Download item, as a tap on that item
        // would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.download))
        return activity
    }

    @Test
    fun aProbedLinkIsEnqueuedUnderTheAnimeFolderWithItsHeaders() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        downloadFirstLink()
        // every link was probed for its size (a ranged GET)
        assertEquals("bytes=0-", site.requested("/e1_1080.mp4")!!.getHeader("Range"))
        assertEquals(1, downloads.requestCount)
        // A Query with no filter returns every download; the first row's id names the only
        // request.
        val id = manager.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID)) }
        val request = shadowOf(downloads.getRequest(id))
        assertEquals(site.url("/e1_1080.mp4"), request.uri.toString())
        assertEquals("Local Show", request.title)
        assertEquals("Local Show - Episode 1_1080p.mp4", request.description)
        // The file goes under Download, in a folder named after the anime, with a name made of the
        // title, the episode and the quality.
        assertTrue(request.destination.path!!.endsWith("Download/AnimeFox/Local Show/Local Show - Episode 1_1080p.mp4"))
        assertTrue(request.requestHeaders.any { it.first == "Referer" && it.second == site.url("/ep1") })
    }

    @Test
    fun nothingIsEnqueuedWhenThePermissionIsRefused() {
        val activity = downloadFirstLink()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // Delivers a denial for the storage permission, as the system would after the user
        // refuses.
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(0, downloads.requestCount)
    }
}
