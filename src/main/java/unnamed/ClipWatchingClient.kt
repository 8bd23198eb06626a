/*
 * Resolves a hosted video page into direct stream sources and hands them to a LinkCallback on the
 * Android main thread. loadSources runs fetchSources on the RxJava io scheduler; fetchSources
 * downloads the page through a lazily built Retrofit API, pulls the JSON array that follows
 * "sources:" and turns each entry's "src" into a LinkPlay. The API instance is shared by every
 * call and built once on first use. Failures are logged and the stream still completes, so the
 * callback simply isn't called.
 */
package unnamed

import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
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

object ClipWatchingClient {

    interface ClipWatchingApi {
        @GET
        fun fetchPage(@Url url: String): Call<ResponseBody>
    }

    private fun fetchSources(originalLink: LinkPlay, emitter: Emitter<List<LinkPlay>>) {
        try {
            val link = originalLink.url
            val title = originalLink.name
            // The link is passed through @Url, so the full page URL replaces the Retrofit base URL
            // for this request.
            val embedLink = getApi().fetchPage(link).execute().body()!!.string()
            // If the page has no "sources:" array the default empty string is returned, JSONArray
            // then throws and the catch below logs it.
            val json = embedLink.findGroup("sources: (\\[.+\\])", 1, "")
            val array = JSONArray(json)
            val links = mutableListOf<LinkPlay>()
            for (i in 0 until array.length()) {
                val source = array.getJSONObject(i).getString("src")
                // Each source keeps the original link's name and uses the page URL as its referer.
                links.add(LinkPlay(source, title, referer = link))
            }
            emitter.onNext(links)
        } catch (ex: Exception) {
            logException(ex)
        }
        // Runs after the catch as well, so the Observable completes whether or not a list was
        // emitted.
        emitter.onComplete()
    }

    private fun deliverSources(callback: LinkCallback, result: List<LinkPlay>) {
        callback.onLinksLoaded(result)
    }

    private fun reportError(throwable: Throwable) {
        logException(Exception(throwable))
    }

    private const val REFERER_CLIPWATCHING = "https://clipwatching.com"

    private lateinit var api : ClipWatchingApi

    /**
     * Synchronized so two threads making the first call can't both build and assign an instance.
     */
    @Synchronized
    fun getApi(): ClipWatchingApi {
        if (!::api.isInitialized) {
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(RefererInterceptor(REFERER_CLIPWATCHING))
            builder.addInterceptor(HeaderInterceptor(REFERER_CLIPWATCHING))
            val logging = HttpLoggingInterceptor()
            // Level NONE leaves the logging interceptor in the chain but makes it write nothing.
            logging.level = HttpLoggingInterceptor.Level.NONE
            builder.addInterceptor(logging)
            api = Retrofit.Builder()
                .baseUrl(REFERER_CLIPWATCHING)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .build().create(ClipWatchingApi::class.java)
        }
        return api
    }


    /**
     * At most one list reaches the callback per call, and none if fetching or parsing fails.
     */
    fun loadSources(originalLink: LinkPlay, callback: LinkCallback) {
        Observable.create<List<LinkPlay>> {
            fetchSources(originalLink, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> deliverSources(callback, result)},
                { t -> reportError(t)},
            )
    }
}
