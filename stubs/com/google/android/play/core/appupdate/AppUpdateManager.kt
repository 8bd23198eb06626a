// Stand-in for Play Core in-app updates (com.google.android.play.core.appupdate), which no registry
// reachable here serves. Plain stand-in: no update is ever available.
package com.google.android.play.core.appupdate

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.install.model.UpdateAvailability

class AppUpdateInfo internal constructor(private val availability: Int) {
    fun updateAvailability(): Int = availability

    fun isUpdateTypeAllowed(type: Int): Boolean = availability == UpdateAvailability.UPDATE_AVAILABLE
}

class AppUpdateManager internal constructor() {
    val appUpdateInfo: Task<AppUpdateInfo>
        get() = Tasks.forResult(AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE))

    /** No update is available, so no flow starts. */
    fun startUpdateFlowForResult(info: AppUpdateInfo, type: Int, activity: Activity, requestCode: Int): Boolean = false
}

object AppUpdateManagerFactory {
    @JvmStatic
    fun create(context: Context): AppUpdateManager = AppUpdateManager()
}
