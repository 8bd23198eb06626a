/*
 * Resolves a video player URL into LinkPlay entries, one per resolution. loadLinks fetches the
 * player page to read its skey, then fetches the info JSON built from the URL's id and domain. It
 * then reads every m3u8 source playlist to collect each variant's height and URL. extractLinks
 * runs this on the io scheduler and delivers the list on the main thread, and provideApi supplies
 * one Retrofit client shared by all requests.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Emitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url
import xyz.gl.goanime.model.LinkPlay
import java.util.regex.Pattern

object VidStreamExtractor {
    interface VidStreamApi {
        @GET
        fun fetchPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>
    }

    fun loadLinks(
        videoUrl: String,
        referer: String,
        label: String,
        emitter: Emitter<List<LinkPlay>>
    ) {
        val links = mutableListOf<LinkPlay>()
        try {
            // The first request uses the caller's referer, and every later request sends the
            // player URL as Referer.
            val page = provideApi().fetchPage(videoUrl, referer).execute().body()!!.string()
            val skey = page.findGroupOrDefault("skey\\s=\\s'([^']+)", 1)
            // For ".../e/abc123?domain=x", id is "abc123" and domain is "x". Missing parts become
            // empty strings.
            val id = videoUrl.findGroupOrDefault("\\/e\\/([^?&]+)", 1)
            val domain = videoUrl.findGroupOrDefault("domain=([^&]+)", 1)
            // Without an skey, no further requests are made and an empty list is emitted.
            if (skey.isNotEmpty()) {
                val baseUrl = videoUrl.extractBaseUrl()
                val infoUrl = "$baseUrl/info/$id?domain=$domain&skey=$skey"
                val infoJson = provideApi().fetchPage(infoUrl, videoUrl).executeForBody()
                val infoJSON = JSONObject(infoJson)
                val sources = infoJSON.getJSONObject("media").getJSONArray("sources")
                for (i in 0 until sources.length()) {
                    val url = sources.getJSONObject(i).getString("file")
                    // Sources that do not end in m3u8 are skipped.
                    if (url.endsWith("m3u8")) {
                        val video = provideApi().fetchPage(url, videoUrl).executeForBody()
                        // A line "#EXT-X-STREAM-INF:...RESOLUTION=1280x720" followed by
                        // "360/index.m3u8" yields quality 720. Its link is the playlist URL up to
                        // its last slash plus "360/index.m3u8".
                        val pattern = Pattern.compile("#EXT-X-STREAM-INF.+RESOLUTION=\\d+x(\\d+).*\\n(.+)")
                        val matcher = pattern.matcher(video)
                        while (matcher.find()) {
                            val quality = matcher.group(1).toInt()
                            val link = url.findMatchOrDefault("http.+\\/") + matcher.group(2)
                            // Each variant uses the player's base URL as its referer.
                            links.add(LinkPlay(link, label, quality, referer = baseUrl))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A failure at any step is logged. Any variants already collected are still emitted
            // below.
            LogUtil.logException(e)
        }
        // Exactly one list is emitted, even an empty one, whether loading succeeded or failed.
        emitter.onNext(links)
        emitter.onComplete()
    }

    /**
     * The Disposable returned by subscribe is not kept, which the CheckResult lint would flag.
     */
    @SuppressLint("CheckResult")
    fun extractLinks(url: String, label: String, referer: String, callback: LinkCallback) {
        Observable.create { emitter: ObservableEmitter<List<LinkPlay>> -> loadLinks(url, referer, label, emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list -> callback.onLinksLoaded(list) }, { e ->
                // ignore
            })
    }

    private lateinit var api: VidStreamApi

    /**
     * The method is synchronized, so the client and its interceptors are built once on first use
     * and shared by every later call.
     */
    @Synchronized
    fun provideApi(): VidStreamApi {
        if (!::api.isInitialized) {
            val okHttpClient = OkHttpClient.Builder()
            okHttpClient.addInterceptor(RefererInterceptor("https://vidstream.pro", false))
            okHttpClient.addInterceptor(HeaderInterceptor("https://vidstream.pro"))
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.NONE
            okHttpClient.addInterceptor(logging)
            val retrofit = Retrofit.Builder()
                .baseUrl("https://vidstream.pro")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .client(okHttpClient.build())
                .build()
            api = retrofit.create(VidStreamApi::class.java)
        }
        return api
    }
}
