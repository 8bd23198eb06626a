package xyz.gl.goanime.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * A link of an episode: either an embed page that still goes through a link extractor
 * ([isPlayable]) or a direct video URL, with the headers the player and the downloader send.
 * [name] reads like "[source code][host]".
 */
@Parcelize
data class LinkPlay(
    var url: String,
    var name: String,
    var quality: Int = 0,
    var size: Int = 0,
    var referer: String = "",
    var userAgent: String = "",
    var cookie: String = "",
    var origin: String = "",
    var range: String = "",
    var isHls: Boolean = false,
    var isPlayable: Boolean = false,
    var isDubbed: Boolean = false,
    var isDirectLink: Boolean = false,
    var isCache: Boolean = false,
    var isOffline: Boolean = false,
    var isSlow: Boolean = false,
    var path: String? = null,
    var key: String? = null,
    var serverIndex: Int = 0,
    var state: Int = 0
) : Parcelable {

    /** Reads the link's headers with a GET of its first bytes: its size in MB and, if the name holds none, its quality. */
    fun fetch() {
        state = try {
            val request = Request.Builder().url(url).header("Range", "bytes=0-")
            if (referer.isNotEmpty()) request.header("Referer", referer)
            if (userAgent.isNotEmpty()) request.header("User-Agent", userAgent)
            if (cookie.isNotEmpty()) request.header("Cookie", cookie)
            if (origin.isNotEmpty()) request.header("Origin", origin)
            client.newCall(request.build()).execute().use { response ->
                if (!response.isSuccessful) return@use -1
                val total = response.header("Content-Range")?.substringAfterLast('/')?.toLongOrNull()
                    ?: response.body?.contentLength() ?: -1L
                if (total > 0) size = (total / (1024 * 1024)).toInt()
                1
            }
        } catch (e: Exception) {
            -1
        }
    }

    /** Fetches the link and keeps its size. */
    fun resolve() = fetch()

    /** Fetches the link; a reachable link with no known quality gets the quality its name or URL holds. */
    fun probe() {
        fetch()
        if (state > 0 && quality <= 0) {
            quality = Regex("(\\d{3,4})p").find("$name $url")?.groupValues?.get(1)?.toInt() ?: 480
        }
    }

    companion object {
        private val client by lazy {
            OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()
        }
    }
}
