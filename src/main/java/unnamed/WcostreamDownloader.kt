/*
 * Queues a file download with Android's DownloadManager. It applies the wifi-only and charging
 * settings, saves the file under the public Downloads directory in a subfolder named after folder,
 * and shows a toast once the download is queued.
 */
package unnamed

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import xyz.gl.goanime.R
import xyz.gl.goanime.downloadmanager.wrapper.Downloader

class WcostreamDownloader(context: Context) : Downloader(context) {

    override fun download(url: String, folder: String, name: String,
                          headers: Map<String, String>?) {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
        // choose the allowed network types from the settings
        if (NetworkSettings.isWifiOnly(context)) {
            // Wifi-only restricts the download to wifi; otherwise mobile data is allowed too.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
        } else {
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        }
        // setRequiresCharging exists only from API 24, so older devices skip the charging rule.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            request.setRequiresCharging(NetworkSettings.isChargingRequired(context))
        }
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(false)
        request.setVisibleInDownloadsUi(true)
        // The folder is shown as the notification title and the file name as its description.
        request.setTitle(folder)
        request.setDescription(name)
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                "AnimeFox/$folder/$name")
        // Null or empty headers add nothing; otherwise each entry becomes a request header.
        if (headers?.isNotEmpty() == true) {
            for (k in headers.keys) {
                request.addRequestHeader(k, headers[k])
            }
        }
        downloadManager.enqueue(request)
        Toast.makeText(context, R.string.notify_download_start, Toast.LENGTH_SHORT).show()
    }
}
