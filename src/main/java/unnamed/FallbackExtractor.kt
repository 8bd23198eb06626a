package unnamed

import android.annotation.SuppressLint
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import xyz.gl.goanime.model.LinkPlay

/**
 * The extractor for embed pages of hosts that have no extractor of their own: it fetches the page
 * with its referer and hands on the direct video URLs (.mp4, .m3u8) the page names.
 */
object FallbackExtractor {

    /** The host words resolveLink dispatches on after this extractor. */
    private val KNOWN_HOSTS = listOf(
        "moekawaii", "vidstreaming", "streamani", "cloud9", "mixdrop", "mp4upload", "uptostream", "uptobox",
        "gounlimited", "streamx.me", "openstream.io", "streamtape", "dood", "mp4.sh", "gogo-stream", "rovideo",
        "vodstream.xyz", "gogo-play", "cdnlow.xyz", "sendvid", "yourupload", "streamium.xyz", "gocdn.html",
        "zippyshare", "jetload", "clipwatching", "vidlox", "vidoza", "videobin", "vidnext", "vidoo", "supervideo",
        "upstream", "cloudvideo", "playtube", "anishin.xyz", "facebruek", "youtube", "blogger", "sbembed",
        "streamsb", "sbvideo", "sbplay", "vidstream", "mcloud"
    )

    private val VIDEO_URL = Regex("https?://[^\\s\"'<>]+?\\.(mp4|m3u8)(\\?[^\\s\"'<>]*)?")

    private val client by lazy { OkHttpClient.Builder().addInterceptor(HeaderInterceptor("")).build() }

    /** True for a link of a host that no other extractor knows. */
    fun canHandle(link: String): Boolean = KNOWN_HOSTS.none { link.contains(it) }

    /** Links found get the quality their URL names ("720p"), else [quality]. */
    @SuppressLint("CheckResult")
    fun extract(link: String, name: String, referer: String, callback: LinkCallback, quality: Int = 0) {
        Observable.create<List<LinkPlay>> { emitter ->
            emitter.onNext(findLinks(link, name, referer, quality))
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.onLinksLoaded(it) }, { LogUtil.logException(Exception(it)) })
    }

    private fun findLinks(link: String, name: String, referer: String, quality: Int): List<LinkPlay> {
        val links = ArrayList<LinkPlay>()
        try {
            val request = Request.Builder().url(link)
            if (referer.isNotEmpty()) request.header("Referer", referer)
            val html = client.newCall(request.build()).execute().use { it.body!!.string() }
            VIDEO_URL.findAll(html.replace("\\/", "/")).map { it.value }.distinct().forEach { url ->
                val q = url.findGroupOrDefault("(\\d{3,4})p", 1, quality.toString()).toInt()
                links.add(LinkPlay(url, name, q, referer = link, isHls = url.contains(".m3u8")))
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return links
    }
}
