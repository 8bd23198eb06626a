package xyz.gl.goanime.downloadmanager.wrapper

import android.content.Context

/**
 * A way to download a file: the system download manager (DEFAULT) or the outside ADM app.
 */
abstract class Downloader(val context: Context) {
    abstract fun download(url: String, folder: String, name: String, headers: Map<String, String>?)
}
