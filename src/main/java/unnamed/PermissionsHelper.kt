/*
 * Runs storage-permission checks for three screens in the same pattern. If WRITE_EXTERNAL_STORAGE
 * is already held, the action runs at once. If Android says to show a rationale, a request object
 * goes to the screen, and its proceed asks for the permission. Otherwise the system dialog opens
 * directly. Each screen uses its own request code, and its result handler ignores other codes,
 * then runs the action or reports a denial. DownloaderActivity's download is held in
 * pendingDownload between asking and the result.
 */
package unnamed

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils
import xyz.gl.goanime.model.LinkPlay
import xyz.gl.goanime.view.DownloaderActivity
import xyz.gl.goanime.view.home.DownloadManagerFragment
import xyz.gl.goanime.view.home.SettingsFragment

/*
 * The permission checks PermissionsDispatcher's annotation processor would generate for the
 * download screens (no processor runs here, so they are written out by hand).
 */

/** A request that can be asked for (proceed) and carried out once granted (grant). */
interface DownloadAction : GrantableRequest {
    /**
     * The default cancel does nothing, so implementers need only proceed and grant.
     */
    override fun cancel() {}
}

/** A request that only asks for the permissions. */
interface PermissionRequester : PermissionRequest {
    fun request()
    /**
     * Makes proceed, which the rationale path calls, simply ask for the permissions via request.
     */
    override fun proceed() = request()
    override fun cancel() {}
}

private val STORAGE_PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

/** DownloaderActivity: a download starts only with the storage permission. Request code 1. */
object PermissionsHelper {
    const val REQUEST_DOWNLOAD = 1
    private var pendingDownload: GrantableRequest? = null

    fun downloadPermissions(): Array<String> = STORAGE_PERMISSIONS

    fun downloadWithPermission(target: DownloaderActivity, linkPlay: LinkPlay) {
        if (PermissionUtils.hasSelfPermissions(target, *STORAGE_PERMISSIONS)) {
            target.startDownload(linkPlay)
        } else {
            val request = DownloadActionListener(target, linkPlay)
            // Kept for onRequestResult; a second call before the result arrives replaces the first
            // download.
            pendingDownload = request
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, *STORAGE_PERMISSIONS)) {
                target.runPermissionRequest(request)
            } else {
                ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, REQUEST_DOWNLOAD)
            }
        }
    }

    fun onRequestResult(target: DownloaderActivity, requestCode: Int, grantResults: IntArray) {
        if (requestCode != REQUEST_DOWNLOAD) return
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            // With nothing stored, a granted result starts no download.
            pendingDownload?.grant()
        } else {
            target.showPermissionDialog()
        }
        // Cleared on grant and denial alike, so a later result cannot rerun an old download.
        pendingDownload = null
    }
}

/** DownloadManagerFragment: the storage permission. Request code 3. */
object DownloadManagerFragmentPermissions {
    private const val REQUEST_WRITE = 3

    private class WriteRequest(target: DownloadManagerFragment) : PermissionRequester {
        /**
         * A weak reference, so a kept request does not hold on to the fragment; once the fragment
         * is gone, request does nothing.
         */
        private val targetRef = java.lang.ref.WeakReference(target)
        override fun request() {
            targetRef.get()?.requestPermissions(STORAGE_PERMISSIONS, REQUEST_WRITE)
        }
    }

    fun requestPermissions(target: DownloadManagerFragment) {
        if (PermissionUtils.hasSelfPermissions(target.requireContext(), *STORAGE_PERMISSIONS)) {
            target.onWritePermissionGranted()
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, *STORAGE_PERMISSIONS)) {
            target.handlePermissionRequest(WriteRequest(target))
        } else {
            target.requestPermissions(STORAGE_PERMISSIONS, REQUEST_WRITE)
        }
    }

    fun onPermissionsResult(target: DownloadManagerFragment, requestCode: Int, grantResults: IntArray) {
        if (requestCode != REQUEST_WRITE) return
        when {
            PermissionUtils.verifyPermissions(*grantResults) -> target.onWritePermissionGranted()
            // After a denial, shouldShowRequestPermissionRationale is false when the user chose
            // not to be asked again, which selects this branch.
            !PermissionUtils.shouldShowRequestPermissionRationale(target, *STORAGE_PERMISSIONS) ->
                target.onNeverAskAgainWritePermission()
            else -> target.onDeniedWritePermission()
        }
    }
}

/** SettingsFragment's folder chooser: the storage permission. Request code 2 (SettingsPermissionCallback). */
object SettingsPermissions {
    /**
     * Gives the same single permission as the other screens.
     */
    fun requestedPermissions(): Array<String> = STORAGE_PERMISSIONS
}

object SettingsFragmentPermissions {
    const val REQUEST_CHOOSE_PATH = 2

    fun showDialogChoosePathDownloadWithPermissionCheck(target: SettingsFragment) {
        if (PermissionUtils.hasSelfPermissions(target.requireContext(), *STORAGE_PERMISSIONS)) {
            target.showDialogChoosePathDownload()
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, *STORAGE_PERMISSIONS)) {
            target.proceedPermissionRequest(SettingsPermissionCallback(target))
        } else {
            target.requestPermissions(STORAGE_PERMISSIONS, REQUEST_CHOOSE_PATH)
        }
    }

    fun onRequestPermissionsResult(target: SettingsFragment, requestCode: Int, grantResults: IntArray) {
        // Results for other request codes are left to other handlers.
        if (requestCode != REQUEST_CHOOSE_PATH) return
        when {
            PermissionUtils.verifyPermissions(*grantResults) -> target.showDialogChoosePathDownload()
            !PermissionUtils.shouldShowRequestPermissionRationale(target, *STORAGE_PERMISSIONS) ->
                target.onNeverAskAgainWrite()
            else -> target.onDeniedWrite()
        }
    }
}
