/*
 * Runs a one-shot Drive restore: onStartCommand checks the action and signed-in account, queries
 * the files through DriveServiceHelper, chains RestoreFilesContinuation on that task, and stops
 * itself when the chain completes, whether it succeeded or failed. Every path returns
 * START_NOT_STICKY, so the system does not restart it.
 */
package xyz.gl.goanime.databackupservice

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.api.services.drive.Drive
import unnamed.DriveServiceHelper
import unnamed.LogUtil
import unnamed.RestoreFilesContinuation

/**
 * Started by the settings' Drive sync switch with ACTION_SYNC_FROM_GOOGLE_DRIVE: with the Google
 * account signed in by GoogleLoginActivity, restores the app-data files of Drive, then stops.
 */
class SyncGoogleDriveService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val account = GoogleSignIn.getLastSignedInAccount(this)
        // A wrong action or no signed-in account ends this start at once.
        if (intent?.action != ACTION_SYNC_FROM_GOOGLE_DRIVE || account == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        val helper = DriveServiceHelper(Drive(account))
        helper.queryFiles()
            .continueWithTask(RestoreFilesContinuation(this, helper))
            .addOnCompleteListener { task ->
                task.exception?.let { LogUtil.logMessage("SyncGoogleDriveService", it.toString()) }
                // A failed query or restore is only logged; stopSelf(startId) stops the service
                // only if no newer start has arrived since.
                stopSelf(startId)
            }
        return START_NOT_STICKY
    }

    companion object {
        const val ACTION_SYNC_FROM_GOOGLE_DRIVE = "xyz.wmfall.animetv.action.SYNC_FROM_GOOGLE_DRIVE"
    }
}
