/*
 * Expands one LinkPlay from an embed page into its playable sources on a background thread and
 * delivers them to a callback on the Android main thread. extract fetches the page with the link's
 * stored referer and parses the sources array from the page's script. For each HLS master playlist
 * it fetches the playlist and adds one LinkPlay per variant, carrying that variant's height. Other
 * sources pass through unchanged. Requests go through a Retrofit service that getApi builds once.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URL
import org.json.JSONArray
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url
import xyz.gl.goanime.model.LinkPlay
import java.util.regex.Pattern

object VidloxExtractor {

    interface VidloxApi {
        @GET
        fun fetch(@Url url: String): Call<ResponseBody>

        @GET
        fun fetchWithReferer(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>
    }

    /**
     * Built once under the object lock by getApi and reused by every extract call.
     */
    private var api: VidloxApi? = null

    @Synchronized
    fun getApi(): VidloxApi {
        if (api == null) {
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(RefererInterceptor("https://vidlox.me"))
            builder.addInterceptor(HeaderInterceptor("https://vidlox.me"))
            val logging = HttpLoggingInterceptor()
            // Level NONE, so the logging interceptor records nothing.
            logging.level = HttpLoggingInterceptor.Level.NONE
            builder.addInterceptor(logging)
            val retrofit = Retrofit.Builder()
                    .baseUrl("https://vidlox.me")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(builder.build())
                    .build()
            api = retrofit.create(VidloxApi::class.java)
        }
        return api!!
    }

    private fun deliverResults(callback: LinkCallback, results: List<LinkPlay>) {
        callback.onLinksLoaded(results)
    }

    /**
     * Wraps the throwable in a new Exception before it is logged.
     */
    private fun reportError(throwable: Throwable) {
        LogUtil.logException(Exception(throwable))
    }

    fun extract(originalLink: LinkPlay, callback: LinkCallback) {
        // Blocking calls run inside the emitter; subscribeOn moves them to the io scheduler and
        // observeOn brings the list back to the main thread.
        Observable.create(ObservableOnSubscribe<List<LinkPlay>> { subscriber ->
            val results = ArrayList<LinkPlay>()
            try {
                val url = originalLink.url
                val name = originalLink.name
                // Sends the referer stored on the incoming LinkPlay with the page request.
                val bodyString = getApi().fetchWithReferer(url, originalLink.referer).execute().body()!!.string()
                // Dot does not cross line breaks, so the array must sit on the same line as
                // "sources". The greedy first .+ picks the last "[" on that line that has a later
                // "]", for example ["a","b"] in sources: ["a","b"]. Unparseable text throws a JSON
                // error into the catch.
                val sources = JSONArray(findGroupOrDefault(bodyString, "sources.+(\\[.+\\])", 1))
                val count = sources.length()
                if (count > 0) {
                    var i = 0
                    while (i < count) {
                        val link = sources.getString(i)
                        // Any source whose URL contains m3u8 is treated as a master playlist and
                        // replaced by its variants, so a playlist listing none adds nothing.
                        if (link.contains("m3u8")) {
                            val streamsBodyString = getApi().fetch(link).execute().body()!!.string()
                            // Captures the height and the URI on the next line, e.g.
                            // "RESOLUTION=1280x720" gives 720. Relative URIs are resolved against
                            // the playlist URL.
                            val matcher = Pattern.compile("#EXT-X-STREAM-INF.+RESOLUTION=\\d+x(\\d+).*\\n(.+)").matcher(streamsBodyString)
                            while (matcher.find()) {
                                // Group 1 holds digits only; a value beyond Int range throws, and
                                // through the catch the whole result is dropped.
                                val resolution = matcher.group(1).toInt()
                                // The URI is resolved against the playlist URL, so
                                // "720/index.m3u8" under a playlist at /a/master.m3u8 becomes
                                // /a/720/index.m3u8 on the same host.
                                results.add(LinkPlay(URL(URL(link), matcher.group(2)).toString(), name, resolution))
                            }
                        } else {
                            // Direct sources keep the original name and carry no resolution.
                            results.add(LinkPlay(link, name))
                        }
                        i++
                    }
                }
                // onNext sits inside the try, so any failure skips it: the callback is not invoked
                // and sources collected so far are discarded.
                subscriber.onNext(results)
            } catch (e: Exception) {
                LogUtil.logException(e)
            }
            // Completes the stream whether or not a list was emitted.
            subscriber.onComplete()
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { results -> deliverResults(callback, results) },
                        { error -> reportError(error) }
                )
    }
}
