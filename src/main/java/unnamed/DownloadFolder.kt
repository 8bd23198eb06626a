package unnamed

import android.content.Context
import androidx.preference.PreferenceManager

/** The settings' name for the download folder: DownloadStorage. */
typealias DownloadFolder = DownloadStorage

/** Keeps the folder picked in the settings' folder chooser, under the row's key "folder_download". */
fun DownloadStorage.setPath(context: Context, path: String) =
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("folder_download", path).apply()
