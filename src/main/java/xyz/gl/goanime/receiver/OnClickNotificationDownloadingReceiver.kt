package xyz.gl.goanime.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import xyz.gl.goanime.view.home.DownloadManagerActivity

/**
 * Opens the download manager list (the settings row "download_manager" broadcasts here).
 */
class OnClickNotificationDownloadingReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return
        context.startActivity(Intent(context, DownloadManagerActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
