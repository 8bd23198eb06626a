/*
 * Turns an embed page link into playable stream links and delivers them to a LinkCallback on the
 * Android main thread. loadLinks runs on the io scheduler. It pulls a video id from the link and
 * fetches the play page through the lazily built SbembedApi. It then unpacks an eval-packed script
 * with LinkUnpacker, reads the script's sources array as JSON, and fetches each HLS master
 * playlist to produce one LinkPlay per variant stream.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import java.net.URL
import java.util.regex.Pattern
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url
import xyz.gl.goanime.model.LinkPlay

object SbembedLinkExtractor {
    private var api: SbembedApi? = null

    interface SbembedApi {
        @GET
        fun getPage(
            @Url url: String,
            @Header("Referer") referer: String
        ): Call<ResponseBody>
    }

    /**
     * Built once under the object lock and then cached. The base URL and both interceptors use the
     * same fixed host.
     */
    @Synchronized
    fun getApi(): SbembedApi {
        return api ?: run {
            val clientBuilder = OkHttpClient.Builder()
            clientBuilder.addInterceptor(RefererInterceptor("https://sbembed.com"))
            clientBuilder.addInterceptor(HeaderInterceptor("https://sbembed.com"))

            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.NONE
            clientBuilder.addInterceptor(interceptor)

            Retrofit.Builder()
                .baseUrl("https://sbembed.com")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(clientBuilder.build())
                .build()
                .create(SbembedApi::class.java)
                .also { api = it }
        }
    }

    @SuppressLint("CheckResult")
    fun loadLinks(link: String, label: String, callback: LinkCallback) {
        Observable.create<List<LinkPlay>> { emitter ->
            val links = mutableListOf<LinkPlay>()
            try {
                // A link ending in /e/abc123.html yields abc123. A link without that shape skips
                // straight to emitting an empty list.
                val videoId = findGroup(link, "\\/e\\/([^\\.]+)\\.html", 1, null)
                if (videoId.isNotEmpty()) {
                    val url = "${extractBaseUrl(link)}/play/$videoId?auto=1&referer=&"
                    val html = executeForBody(getApi().getPage(url, link))
                    val script = findMatch(html, "eval\\(function\\(p,a,c,k,e,d\\).+", null)
                    if (script.isNotEmpty()) {
                        val unpacked = LinkUnpacker(script).unpack()
                        if (unpacked.isNotEmpty()) {
                            // Quotes the bare file keys so that JSONArray accepts the text,
                            // turning [{file:"x"}] into [{"file":"x"}].
                            val sourcesStr = findGroup(unpacked, "sources:(\\[[^\\]]+\\])", 1, null)
                                .replace("file:", "\"file\":", false)
                            val jArray = JSONArray(sourcesStr)
                            val count = jArray.length()
                            if (count > 0) {
                                for (m in 0 until count) {
                                    val playListUrl = jArray.getJSONObject(m).getString("file")
                                    // Each master playlist is fetched with the play page URL, not
                                    // the original link, as its Referer.
                                    val m3u8Content = executeForBody(getApi().getPage(playListUrl, url))
                                    // Group 1 is the height from RESOLUTION and group 2 is the URI
                                    // on the next line, so RESOLUTION=1280x720 gives quality 720.
                                    val matcherPlay = Pattern.compile("#EXT-X-STREAM-INF.+RESOLUTION=\\d+x(\\d+).*\\n(.+)").matcher(m3u8Content)
                                    while (matcherPlay.find()) {
                                        // A relative variant URI is resolved against the
                                        // playlist's own URL, so 720/index.m3u8 lands in the
                                        // playlist's directory.
                                        links.add(LinkPlay(
                                            url = URL(URL(playListUrl), matcherPlay.group(2)).toString(),
                                            name = label,
                                            quality = matcherPlay.group(1).toInt(),
                                            referer = url
                                        ))
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any Exception stops the walk, but links collected before it are still emitted
                // below.
                LogUtil.logException(e)
            }
            // Each call emits exactly one list, possibly empty, so the callback runs once unless
            // something outside the try fails.
            emitter.onNext(links)
            emitter.onComplete()
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { callback.onLinksLoaded(it) },
            { LogUtil.logException(Exception(it)) }
        )
    }
}
