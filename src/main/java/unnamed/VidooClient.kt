/*
 * Fetches a video host page, extracts its player sources list, and turns it into playable links
 * that are delivered on the main thread. getApi lazily builds one shared Retrofit service with
 * header interceptors. loadLinks runs on an I/O thread and quotes the keys of the script-style
 * sources list so that it parses as JSON. It then expands each m3u8 master playlist into one link
 * per stream resolution, assigns mp4 files a fixed height of 720, and hands the finished list to
 * the callback. Any failure is logged, and in that case nothing is delivered.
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
import retrofit2.http.Url
import xyz.gl.goanime.model.LinkPlay
import java.util.regex.Pattern

object VidooClient {

    private var api: Api? = null

    /**
     * Synchronized so that concurrent first calls build the service only once.
     */
    @Synchronized
    fun getApi(): Api {
        if (api == null) {
            val builder = OkHttpClient.Builder()
                .addInterceptor(RefererInterceptor("https://vidoo.tv"))
                .addInterceptor(HeaderInterceptor("https://vidoo.tv"))
            val loggingInterceptor = HttpLoggingInterceptor()
            // Level NONE makes the logging interceptor record nothing.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            builder.addInterceptor(loggingInterceptor)
            api = Retrofit.Builder().baseUrl("https://vidoo.tv")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .build()
                .create(Api::class.java)
        }
        return api!!
    }

    fun loadLinks(link: String, label: String, callback: LinkCallback) {
        Observable.create<List<LinkPlay>> { emitter ->
            try {
                val response = getApi().fetchPage(link).execute()
                // If the response has no body, the !! throws and control passes to the catch block
                // below.
                var body = response.body()!!.string()

                // Group 1 is the bracketed list after "sources"; the greedy .+ stretches it to the
                // last ']' on that line.
                body = findGroup(body, "sources[^\\[]+(\\[.+\\])", 1, "")

                // Quotes the bare keys so that JSONArray can parse them; for example, file:
                // becomes "file":.
                body = body.replace("file:", "\"file\":")
                body = body.replace("label:", "\"label\":")

                LogUtil.logMessage("VIDOO", body)

                val jsonArray = JSONArray(body)

                val playLinks = ArrayList<LinkPlay>()
                val arrayLength = jsonArray.length()

                if (arrayLength > 0) {
                    for (i in 0 until arrayLength) {
                        val linkObject = jsonArray.getJSONObject(i)

                        val file = linkObject.getString("file")

                        // This test comes before the mp4 test, so any URL containing m3u8 is
                        // treated as a playlist.
                        if (file.contains("m3u8")) {
                            val responseBody = getApi().fetchPage(file).execute().body()
                            body = responseBody!!.string()
                            // Group 1 is the height from RESOLUTION and group 2 is the URI on the
                            // next line; for example, RESOLUTION=1280x720 followed by 720.m3u8
                            // gives a size of 720.
                            val matcher = Pattern.compile("#EXT-X-STREAM-INF.+RESOLUTION=\\d+x(\\d+).*\\n(.+)").matcher(body)
                            while (matcher.find()) {
                                // Resolves a relative URI against the playlist URL; for example,
                                // .../hls/master.m3u8 and 720.m3u8 give .../hls/720.m3u8.
                                val m3u8Link = URL(URL(file), matcher.group(2)).toString()
                                val size = matcher.group(1).toInt()

                                // Each entry keeps the page link as its referer.
                                playLinks.add(LinkPlay(m3u8Link, label, size, referer = link))
                            }
                        } else if (file.endsWith("mp4")) {
                            // Mp4 entries carry no resolution here, so 720 is assumed.
                            playLinks.add(LinkPlay(file, label, 720, referer = link))
                        }
                    }
                }

                emitter.onNext(playLinks)
            } catch (e: Exception) {
                LogUtil.logException(e)
            }

            // Completes even after a failure, so the subscriber finishes without data and the
            // callback is not called.
            emitter.onComplete()
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    callback.onLinksLoaded(data)
                }) { throwable -> LogUtil.logException(Exception(throwable)) }
    }

    /**
     * A single GET that takes the full URL; it serves both the page and the playlists.
     */
    interface Api {
        @GET
        fun fetchPage(@Url url: String): Call<ResponseBody?>
    }
}
