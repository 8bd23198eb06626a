/*
 * Turns a stream embed link into playable LinkPlay entries. extractLinks runs loadLinks on the io
 * scheduler and hands the list to the callback on the main thread. loadLinks builds an ajax
 * request from the embed link's query, reads the JSON "source" array and keeps each non-empty file
 * URL. All calls share one Retrofit client, which provideApi builds on first use.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Emitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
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

object GogoStreamExtractor {
    interface GogoStreamApi {
        @GET
        fun fetchPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>
    }

    fun loadLinks(linkEmbed: String, referer: String, label: String, emitter: Emitter<List<LinkPlay>>) {
        val plays = ArrayList<LinkPlay>()
        try {
            val source = provideApi().fetchPage(linkEmbed.extractBaseUrl() + "/ajax.php?" + linkEmbed.findGroupOrDefault("\\?(.+)", 1) + "&refer=" + referer, linkEmbed).execute().body()!!.string()
            val sources = JSONObject(source).getJSONArray("source")
            for (i in 0 until sources.length()) {
                val url = sources.getJSONObject(i).getString("file")
                // Entries whose file is empty are skipped.
                if (url.isNotEmpty()) {
                    // Every kept URL gets the same label and fixed quality value, with the embed
                    // link as its referer.
                    plays.add(LinkPlay(url, label, 720, referer = linkEmbed))
                }
            }
            emitter.onNext(plays)
            emitter.onComplete()
        } catch (e: Exception) {
            // Any network, body or JSON failure is logged here, and no list is emitted.
            LogUtil.logException(e)
        }
        // This line is reached on both paths, so the observable finishes even when nothing was
        // emitted.
        emitter.onComplete()
    }

    fun extractLinks(linkEmbed: String, label: String, referer: String, callback: LinkCallback) {
        // Errors are swallowed, so the callback hears only about successful lists, always on the
        // main thread.
        Observable.create { emitter: ObservableEmitter<List<LinkPlay>> -> loadLinks(linkEmbed, referer, label, emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list -> callback.onLinksLoaded(list) }, { e ->
                // ignore
            })
    }

    private lateinit var api: GogoStreamApi

    /**
     * The method is synchronized, so concurrent first calls build the client only once. Later
     * calls return the same instance.
     */
    @Synchronized
    fun provideApi(): GogoStreamApi {
        if (!::api.isInitialized) {
            val okHttp = OkHttpClient.Builder()
            okHttp.addInterceptor(RefererInterceptor("https://gogo-stream.com"))
            okHttp.addInterceptor(HeaderInterceptor("https://gogo-stream.com"))
            val logging = HttpLoggingInterceptor()
            // With level NONE, the logging interceptor stays in the chain but writes nothing.
            logging.level = HttpLoggingInterceptor.Level.NONE
            okHttp.addInterceptor(logging)
            val retrofit = Retrofit.Builder()
                .baseUrl("https://gogo-stream.com")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttp.build())
                .build()
            api = retrofit.create(GogoStreamApi::class.java)
        }
        return api
    }
}
