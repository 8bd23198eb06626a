/*
 * Turns a download-finished broadcast into a notification: onReceive takes the download id from
 * the intent and asks DownloadManager for that row. If the row exists, it reads the title and
 * description, makes sure the notification channel exists, and posts a notification that opens
 * MainActivity. The channel id string resource is shared by createDownloadChannel and the builder,
 * so both must name the same channel.
 */
package xyz.gl.goanime.receiver

import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import xyz.gl.goanime.R
import xyz.gl.goanime.view.home.MainActivity

class DownloadCompletedReceiver : BroadcastReceiver() {

    /**
     * On Android 8.0+ a notification posted to an unregistered channel is not shown, so this runs
     * before every notify; re-creating an existing channel id does not duplicate it.
     */
    fun createDownloadChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(context.getString(R.string.id_channel_download), context.getString(R.string.title_channel_download), NotificationManager.IMPORTANCE_DEFAULT)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || context == null) return
        // A missing extra yields 0, which matches no download row, so the cursor is empty and no
        // notification is posted.
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val query = DownloadManager.Query()
        query.setFilterById(downloadId)
        val cursor = downloadManager.query(query)
        // Filtering by a single id gives at most one row.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            val title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE))
            val description = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION))
            createDownloadChannel(context)
            // The channel id here must match the one registered in createDownloadChannel.
            val notificationBuilder = NotificationCompat.Builder(context, context.getString(R.string.id_channel_download))
                    .setAutoCancel(true)
                    .setColorized(true)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_done_white_24dp)
                    .setStyle(NotificationCompat.BigTextStyle()
                            .setBigContentTitle(context.getString(R.string.download_done))
                            .bigText("$title - $description"))
                    .setContentIntent(PendingIntent.getActivity(context, downloadId.toInt(), Intent(context, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The download id is truncated to Int and used both as notification id and as the
            // PendingIntent request code, so each download gets its own notification and tap
            // intent.
            notificationManager.notify(downloadId.toInt(), notificationBuilder.build())
        }
        // Closed whether or not a row was found.
        cursor.close()
    }
}
