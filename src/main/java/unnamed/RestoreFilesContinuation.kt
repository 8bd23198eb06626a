/*
 * Fans a Drive file listing out into one restore task per file and finishes once all of them have
 * finished. For each listed file, restoreFile reads it through DriveServiceHelper and chains
 * RestoreContinuation onto the read. Tasks.whenAll joins these tasks, and an empty listing yields
 * a task that completes with null.
 */
package unnamed

import android.content.Context
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList

class RestoreFilesContinuation(
    private val context: Context,
    private val driveServiceHelper: DriveServiceHelper
) : Continuation<FileList, Task<Void?>> {

    override fun then(task: Task<FileList>): Task<Void?> {
        val driveFiles = task.result.files
        val tasks = mutableListOf<Task<Void?>>()

        return if (driveFiles.isNotEmpty()) {
            for (driveFile in driveFiles) {
                tasks.add(restoreFile(driveFile))
            }

            Tasks.whenAll(tasks)
        } else
            Tasks.call<Void?> { null }
    }

    fun restoreFile(driveFile: File): Task<Void?> {
        return driveServiceHelper.readFile(driveFile.id)
            .continueWithTask(RestoreContinuation(context))
    }
}
