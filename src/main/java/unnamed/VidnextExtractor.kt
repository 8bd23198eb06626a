/*
 * Fetches a vidnext page with one GET, pulls the sources array out of its script and converts it
 * to JSON. Each entry's file becomes a LinkPlay at quality 480, with the fetched page as its
 * referer. A single lazily built Retrofit client adds the site's referer and header interceptors.
 * The work runs on the io scheduler, and the list reaches the callback on the main thread; a
 * caught failure yields an empty or partial list.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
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

/**
 * Extrator para vidnext.net
 */
object VidnextExtractor {

    /**
     * Built on the first getApi call and reused after that.
     */
    private var api: VidnextApi? = null

    interface VidnextApi {
        @GET
        fun fetchSources(
            @Url url: String,
            @Header("Referer") referer: String
        ): Call<ResponseBody>
    }

    /**
     * Synchronized so only one client is built when first calls arrive concurrently.
     */
    @Synchronized
    fun getApi(): VidnextApi {
        if (api == null) {
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(RefererInterceptor("https://vidnext.net"))
            builder.addInterceptor(HeaderInterceptor("https://vidnext.net"))

            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.NONE
            builder.addInterceptor(logging)

            api = Retrofit.Builder()
                .baseUrl("https://vidnext.net")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .build()
                .create(VidnextApi::class.java)
        }
        return api!!
    }

    fun loadLinks(
        link: String,
        label: String,
        referer: String,
        callback: LinkCallback
    ) {
        Observable.create<List<LinkPlay>> { emitter ->
            fetchLinks(link, referer, label, emitter)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { links -> deliverLinks(callback, links) },
                { error -> reportError(error) }
            )
    }

    private fun fetchLinks(
        url: String,
        referer: String,
        label: String,
        emitter: ObservableEmitter<List<LinkPlay>>
    ) {
        val results = mutableListOf<LinkPlay>()
        try {
            // A null body throws on !!, and the catch below turns that into an empty list.
            val response = getApi().fetchSources(url, referer).execute().body()!!
            val html = response.string()

            // The greedy .+ runs to the last ] on the same line, because . does not match line
            // breaks by default.
            val regex = "sources:(\\[.+\\])"
            // Only the file and label keys are quoted, so {file:'x.m3u8',label:'HD'} becomes
            // {"file":"x.m3u8","label":"HD"}.
            val json = RegexUtils.findGroupOrDefault(html, regex, 1)
                .replace("file:", "\"file\":")
                .replace("label:", "\"label\":")
                .replace("'", "\"")

            val jsonArray = JSONArray(json)
            val count = jsonArray.length()
            // This check guards the do-while, which would otherwise read index 0 of an empty
            // array.
            if (count > 0) {
                var i = 0
                do {
                    val obj = jsonArray.getJSONObject(i)
                    val fileUrl = obj.getString("file")
                    // Quality is fixed at 480 whatever the entry's label says.
                    results.add(
                        LinkPlay(
                            fileUrl,
                            label,
                            480,
                            referer = url
                        )
                    )
                    i++
                } while (i < count)
            }
        } catch (ex: Exception) {
            LogUtil.logException(ex)
        }
        // Emitted even after a caught failure, so the callback still gets a list.
        emitter.onNext(results)
        emitter.onComplete()
    }

    private fun deliverLinks(callback: LinkCallback, links: List<LinkPlay>) {
        callback.onLinksLoaded(links)
    }

    private fun reportError(error: Throwable) {
        LogUtil.logException(Exception(error))
    }
}
