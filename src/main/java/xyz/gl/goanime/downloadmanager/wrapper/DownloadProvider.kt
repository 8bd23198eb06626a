package xyz.gl.goanime.downloadmanager.wrapper

/** Who downloads the files: Android's download manager, or the ADM app. */
enum class DownloadProvider {
    DEFAULT,
    ADM
}
