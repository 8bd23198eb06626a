/*
 * Shows the system `DownloadManager` entries in a list and refreshes them once a second.
 * `onCreate` gets the service and sets the status filter on a single reused query. `onViewCreated`
 * wires up the list, starts `PollRunnable` at once and asks for permission through
 * `DownloadManagerFragmentPermissions`. Each poll reads the cursor into `DownloadItem`s, hands
 * them to the adapter and toggles the empty-state text. `onDestroyView` removes the pending poll,
 * and the permission callbacks either ask again or open the app's system settings page.
 */
package xyz.gl.goanime.view.home

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import permissions.dispatcher.PermissionRequest

import unnamed.BaseFragment
import unnamed.DownloadItem
import unnamed.DownloadManagerFragmentPermissions

import xyz.gl.goanime.R
import xyz.gl.goanime.view.adapter.DownloadAdapter

class DownloadManagerFragment : BaseFragment() {

    /**
     * The no-argument `Handler` binds to the creating thread's looper, which is the main thread
     * here, so polls and list updates run on the UI thread.
     */
    private val handler = Handler()

    private lateinit var downloadManager: DownloadManager

    /**
     * Built once and reused by every poll; its status filter is set in `onCreate`.
     */
    private val query = DownloadManager.Query()

    private val adapter = DownloadAdapter()

    /**
     * The same instance is posted and later removed, so `removeCallbacks` in `onDestroyView`
     * matches it.
     */
    private val pollRunnable = PollRunnable()

    override fun getLayoutId() = R.layout.fragment_download_manager

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        DownloadManagerFragmentPermissions.onPermissionsResult(this, requestCode, grantResults)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupRecycle()
        // The first poll runs right away; `downloadManager` is already set because `onCreate` runs
        // before this.
        handler.post(pollRunnable)
        DownloadManagerFragmentPermissions.requestPermissions(this)
    }

    // Refreshes the download list once a second until the view is destroyed
    private inner class PollRunnable : Runnable {
        override fun run() {
            val downloads = queryDownloads()
            updateList(downloads)
            // Reschedules after the work is done, so polls are 1000 ms apart plus the time the
            // query takes.
            handler.postDelayed(this, 1000)
        }
    }

    private fun setupRecycle() {
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
            LinearLayoutManager(requireContext())
    }

    fun onWritePermissionGranted(){

    }

    fun onDeniedWritePermission(){
        // The positive button starts the permission request again.
        showDialogAskPermission {
            DownloadManagerFragmentPermissions.requestPermissions(this@DownloadManagerFragment)
        }
    }

    fun onNeverAskAgainWritePermission(){
        // The system no longer shows the prompt, so the user is sent to this app's details page in
        // system settings instead.
        showDialogAskPermission {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", requireContext().packageName, null)
            startActivity(intent)
        }
    }

    fun handlePermissionRequest(request: PermissionRequest){
        request.proceed()
    }

    private fun queryDownloads(): List<DownloadItem> {
        val downloads = mutableListOf<DownloadItem>()
        // If the query returns null, `cursor?.run` is skipped and an empty list is returned.
        val cursor = downloadManager.query(query)

        cursor?.run {
            while (moveToNext()) {
                downloads.add(
                    DownloadItem(
                        getLong(getColumnIndex(DownloadManager.COLUMN_ID)),
                        getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) ?: "",
                        getString(getColumnIndex(DownloadManager.COLUMN_TITLE)),
                        getString(getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)),
                        getLong(getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)),
                        getLong(getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)),
                        getInt(getColumnIndex(DownloadManager.COLUMN_STATUS))
                    )
                )
            }
            close()
        }
        return downloads
    }

    private fun updateList(downloads: List<DownloadItem>) {
        adapter.submitList(downloads)
        // The "no file" text is shown only when the query found no downloads.
        requireView().findViewById<TextView>(R.id.noFile).visibility =
            if (downloads.isEmpty()) View.VISIBLE else View.GONE
    }


    private fun showDialogAskPermission(click:(MaterialDialog)->Unit){
        MaterialDialog(requireContext())
            .title(R.string.title_dialog_need_permission)
            .message(R.string.message_dialog_need_permission)
            .positiveButton(R.string.positive_allow_permission){
                click(it)
            }.negativeButton(R.string.cancel){
                it.dismiss()
            }
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        downloadManager = requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The flags are ORed together, so the query matches downloads in any of these five states.
        query.setFilterByStatus(DownloadManager.STATUS_PAUSED or
                DownloadManager.STATUS_PENDING or
                DownloadManager.STATUS_RUNNING or
                DownloadManager.STATUS_SUCCESSFUL or
                DownloadManager.STATUS_FAILED)
    }

    override fun onDestroyView() {
        // Removes the pending poll first; otherwise a later poll would call `requireView()` in
        // `updateList` with no view and throw.
        handler.removeCallbacks(pollRunnable)
        super.onDestroyView()
    }

}
