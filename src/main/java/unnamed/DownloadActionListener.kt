/*
 * Connects a download permission flow to a DownloaderActivity: proceed asks for the download
 * permissions, and grant starts downloading the held LinkPlay.
 */
package unnamed

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import xyz.gl.goanime.model.LinkPlay
import xyz.gl.goanime.view.DownloaderActivity

class DownloadActionListener(activity: DownloaderActivity, private val linkPlay: LinkPlay) : DownloadAction {
    /**
     * The activity is held weakly so the listener does not keep it alive, and both methods do
     * nothing once it has been collected.
     */
    private val activityRef = WeakReference<DownloaderActivity>(activity)
    override fun proceed() {
        val activity = activityRef.get() ?: return
        ActivityCompat.requestPermissions(activity, PermissionsHelper.downloadPermissions(), PermissionsHelper.REQUEST_DOWNLOAD)
    }

    override fun grant() {
        val activity = activityRef.get() ?: return
        activity.startDownload(linkPlay)
    }
}
