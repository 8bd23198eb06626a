package unnamed

import android.content.Context
import android.os.Environment
import java.io.File

/** The folder the default downloader saves into: <public Downloads>/AnimeFox (see WcostreamDownloader). */
object DownloadStorage {
    fun getPath(context: Context): String =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AnimeFox").absolutePath
}
