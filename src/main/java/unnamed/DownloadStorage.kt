package unnamed

import android.content.Context
import android.os.Environment
import androidx.preference.PreferenceManager
import java.io.File

/**
 * The folder downloads are saved into: <public Downloads>/AnimeFox (see WcostreamDownloader)
 * unless the settings' folder row stored another.
 */
object DownloadStorage {
    fun getPath(context: Context): String =
        PreferenceManager.getDefaultSharedPreferences(context).getString("folder_download", null)
            ?: File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AnimeFox").absolutePath

    fun setPath(context: Context?, path: String) {
        context ?: return
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("folder_download", path).apply()
    }
}
