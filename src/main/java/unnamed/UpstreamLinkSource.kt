/*
 * Turns a hosting-page link into playable video links on an IO thread and delivers them on the
 * main thread. fetchLinks downloads the page, expands every packed script in it, reads the sources
 * array from the expanded code and turns each entry into a LinkPlay. HLS playlists are downloaded
 * as well and split into one link per resolution. All requests share one Retrofit client that is
 * built lazily. If any exception occurs, it is logged and the stream completes without emitting,
 * so the callback is not called.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.net.URL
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
import java.util.regex.Pattern

/**
 * Link source for upstream.to
 *
 * 1. Loads the page of the original link with its Referer header
 * 2. Unpacks the packed eval(function(...)) scripts of the page
 * 3. Extracts the video sources JSON array from the unpacked JS
 * 4. For m3u8 sources, resolves the quality variants of the playlist
 */
object UpstreamLinkSource {

    interface Api {
        @GET
        fun getPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>
    }

    private lateinit var api: Api

    @Synchronized
    fun getApi(): Api {
        if (!::api.isInitialized) {
            val httpClient = OkHttpClient.Builder().apply {
                addInterceptor(RefererInterceptor("https://upstream.to", false))
                addInterceptor(HeaderInterceptor("https://upstream.to"))
                val log = HttpLoggingInterceptor()
                // The logging interceptor is added at level NONE, so it records nothing.
                log.level = HttpLoggingInterceptor.Level.NONE
                addInterceptor(log)
            }

            api = Retrofit.Builder()
                .baseUrl("https://upstream.to")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient.build())
                .build()
                .create(Api::class.java)
        }
        return api
    }

    fun fetchLinks(originalLink: LinkPlay, callback: LinkCallback) {
        Observable.create<List<LinkPlay>> { emitter ->
            try {
                val linkUrl = originalLink.url
                val label = originalLink.name

                // Step 1: fetch the page with the Referer of the original link
                val callApi = getApi().getPage(linkUrl, originalLink.referer).execute()
                // URL of the final request after redirects; it becomes the Referer for the
                // playlist request and for every returned link.
                val originUrl = callApi.raw().request.url.toUrl().toString()

                // Step 2: unpack every packed JS block
                val responseBody = callApi.body()!!.string()
                // Matches from each eval(function( to the end of its line, since the dot does not
                // cross newlines; the expanded outputs are joined in the order found.
                val regex = Pattern.compile("eval\\(function\\(.+")
                val match = regex.matcher(responseBody)
                val evalDataUnpack = StringBuilder()
                while (match.find()) {
                    evalDataUnpack.append(LinkUnpacker(match.group()).unpack())
                }
                LogUtil.logMessage("UPSTREAM", evalDataUnpack.toString())

                // Step 3: parse sources[] array from unpacked JS
                val sourcesValue = findGroup(evalDataUnpack.toString(), "sources:(\\[[^\\[]+\\])", 1, "")
                // Quotes the bare key, so {file:"x"} becomes {"file":"x"} before JSONArray parses
                // it.
                val fixed = sourcesValue.replace("file:", "\"file\":")
                val jsonArr = JSONArray(fixed.trim())

                val videoLinks = ArrayList<LinkPlay>()
                for (idx in 0 until jsonArr.length()) {
                    val fileObj = jsonArr.getJSONObject(idx)
                    val file = fileObj.getString("file")

                    // Any file URL containing m3u8 is treated as a master playlist.
                    if (file.contains("m3u8")) {
                        // Master playlist - resolve quality variants
                        val playlistReq = getApi().getPage(file, originUrl).execute()
                        val playlistBody = playlistReq.body()!!.string()
                        // Each stream entry gives its height from the WxH resolution and its URI
                        // from the next line. A RESOLUTION=1280x720 tag followed by "720.m3u8"
                        // yields height 720.
                        val qualityRegex = Pattern.compile("#EXT-X-STREAM-INF.+\\d+x(\\d+).*\\n(.+)")
                        val matcher = qualityRegex.matcher(playlistBody)
                        while (matcher.find()) {
                            val height = matcher.group(1).toInt()
                            // Relative variant URIs are resolved against the playlist URL, so a
                            // bare file name replaces the playlist's last path segment.
                            val linkM3u8 = URL(URL(file), matcher.group(2)).toString()
                            videoLinks.add(LinkPlay(linkM3u8, label, height, referer = originUrl))
                        }
                    } else {
                        videoLinks.add(LinkPlay(file, label, referer = originUrl))
                    }
                }

                // Emits one list of all collected links, which is empty when the sources array is
                // empty.
                emitter.onNext(videoLinks)
            } catch (e: Exception) {
                LogUtil.logException(e)
            }
            // Runs both on success and after a caught exception.
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.onLinksLoaded(it) }, { e -> LogUtil.logException(Exception(e)) })
    }
}
