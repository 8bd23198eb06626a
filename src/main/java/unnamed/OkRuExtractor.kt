/*
 * Turns an ok.ru embed page into playable links. `fetchVideos` runs `parseVideos` on the IO
 * scheduler and delivers the result to the callback on the Android main thread. `parseVideos`
 * downloads the page and reads the `data-options` attribute of the OKVideo div as JSON. It then
 * parses `flashvars.metadata`, which is itself a JSON string, and maps each video entry to a
 * `LinkPlay` whose height comes from the quality name. Any failure during this is logged, and the
 * observable completes without a list, so the callback is not called.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONObject
import org.jsoup.Jsoup
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Url
import xyz.gl.goanime.model.LinkPlay

object OkRuExtractor {

    private var api: Api? = null

    interface Api {
        @GET
        fun getPage(@Url url: String): Call<ResponseBody>
    }

    @Suppress("DEPRECATION")
    fun parseVideos(
        linkEmbed: String,
        label: String,
        emitter: ObservableEmitter<List<LinkPlay>>
    ) {
        try {
            // `execute()` blocks, so this must run off the main thread, as `fetchVideos` arranges.
            // A missing body makes `!!` throw, and the catch below logs it.
            val html = getApi().getPage(linkEmbed).execute().body()!!.string()
            val doc = Jsoup.parse(html)
            // `attr` yields an empty string when no element matches; `JSONObject("")` then throws,
            // and the catch handles it.
            val txt = doc.select("div[data-module=OKVideo]")
                .attr("data-options")
                .let { StringEscapeUtils.unescapeHtml4(it) }

            // `metadata` is a JSON document stored as a string, so it is parsed a second time on
            // the next line.
            val metadata = JSONObject(txt)
                .getJSONObject("flashvars")
                .getString("metadata")
            val videos = JSONObject(metadata).getJSONArray("videos")
            val results = arrayListOf<LinkPlay>()
            for (i in 0 until videos.length()) {
                val obj = videos.getJSONObject(i)
                val quality = obj.getString("name")
                val videoUrl = obj.getString("url")
                // The quality name picks the height. For example, `"sd"` gives 480, while any name
                // not listed, such as `"hd"`, falls back to 720.
                val height = when (quality) {
                    "lowest", "mobile" -> 240
                    "sd" -> 480
                    "low" -> 320
                    "full" -> 1080
                    else -> 720
                }
                results.add(LinkPlay(videoUrl, label, height).apply {
                    // The embed URL becomes the Referer for playback, and the origin is derived
                    // from the ok.ru base.
                    referer = linkEmbed
                    origin = UrlHelper.toReferer(BASE_URL)
                })
            }
            emitter.onNext(results)
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        // This runs on success and after a caught failure alike, so the stream always ends and
        // never calls `onError` for parse problems.
        emitter.onComplete()
    }

    fun fetchVideos(
        linkEmbed: String,
        label: String,
        callback: LinkCallback,
    ) {
        // Only errors that reach `onError` get to `reportError`. In RxJava 2, that includes an
        // exception thrown by the callback inside `onNext`.
        Observable.create<List<LinkPlay>> { emitter ->
            parseVideos(linkEmbed, label, emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ notifyCallback(callback, it) }, { reportError(it) })
    }

    private fun notifyCallback(callback: LinkCallback, links: List<LinkPlay>) {
        callback.onLinksLoaded(links)
    }

    private fun reportError(throwable: Throwable) {
        LogUtil.logException(Exception(throwable))
    }

    private const val BASE_URL = "https://ok.ru"

    /**
     * Builds the client once under a lock. Both `return` statements hand back the same cached
     * instance.
     */
    @Synchronized
    fun getApi(): Api {
        if (api == null) {
            val httpClient = OkHttpClient.Builder()

            httpClient.addInterceptor(RefererInterceptor(BASE_URL))
            httpClient.addInterceptor(HeaderInterceptor(BASE_URL))

            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.NONE

            httpClient.addInterceptor(interceptor)

            api = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient.build())
                .build()
                .create(Api::class.java)

            return api!!
        }

        return api!!
    }
}
