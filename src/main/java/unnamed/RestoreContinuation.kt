package unnamed

import android.content.Context
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import io.paperdb.Paper
import java.io.File

/** Writes one file read from Drive back into the user's data (the Paper book of AnimeDatabase), under its name. */
class RestoreContinuation(private val context: Context) : Continuation<Pair<String, ByteArray>, Task<Void?>> {

    override fun then(task: Task<Pair<String, ByteArray>>): Task<Void?> {
        val (name, content) = task.result
        return Tasks.call {
            Paper.init(context)
            File(Paper.book("anime_db").path, name).writeBytes(content)
            null
        }
    }
}
