package unnamed

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.FileList
import java.util.concurrent.Executors

/** Runs the Drive calls of the backup off the main thread: the app-data file list and each file's name and content. */
class DriveServiceHelper(private val drive: Drive) {

    private val executor = Executors.newSingleThreadExecutor()

    fun queryFiles(): Task<FileList> = Tasks.call(executor) {
        drive.files().list().setSpaces("appDataFolder").execute()
    }

    fun readFile(fileId: String): Task<Pair<String, ByteArray>> = Tasks.call(executor) {
        val name = drive.files().get(fileId).execute().name
        Pair(name, drive.files().get(fileId).executeMediaAsInputStream().use { it.readBytes() })
    }
}
