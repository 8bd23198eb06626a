/*
 * Turns an embed page link into at most one playable stream link on a background thread and hands
 * the list to a callback on the Android main thread. extract runs its blocking requests through
 * the shared Retrofit service that getApi builds lazily. It follows the pass_md5 path found in the
 * page, then feeds the returned base URL and that path's last segment into buildStreamUrl.
 * Failures inside extract are logged, and an empty list is delivered instead.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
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
import kotlin.math.floor

object DoodExtractor {

    interface DoodApi {
        @GET
        fun fetch(@Url url: String): Call<ResponseBody>

        @GET
        fun fetchWithReferer(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>
    }

    /**
     * Cached service, created by the first getApi call and reused by every later extract.
     */
    private var api: DoodApi? = null

    /**
     * Synchronized so that concurrent extract calls on io threads build the client only once.
     */
    @Synchronized
    fun getApi(): DoodApi {
        if (api == null) {
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(RefererInterceptor("https://dood.to"))
            builder.addInterceptor(HeaderInterceptor("https://dood.to"))
            val logging = HttpLoggingInterceptor()
            // The logging interceptor is attached with level NONE, so it records nothing.
            logging.level = HttpLoggingInterceptor.Level.NONE
            builder.addInterceptor(logging)
            // The RxJava2 adapter is registered, but both interface methods return plain Call
            // objects that run through execute().
            val retrofit = Retrofit.Builder()
                    .baseUrl("https://dood.to")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(builder.build())
                    .build()
            api = retrofit.create(DoodApi::class.java)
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

    // Appends 10 random alphanumeric characters to the base URL, then the token and expiry parameters
    fun buildStreamUrl(streamBaseUrl: String, token: String): String {
        val sb = StringBuilder()
        for (x in 0 until 10) {
            // Math.random() lies in [0, 1), so its floor times 62 gives an index from 0 to 61,
            // which covers all 62 characters of the alphabet string.
            sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
                    .toCharArray()[floor(Math.random() * 62).toInt()])
        }
        // Expiry is the current time in epoch milliseconds, so a base B and token t give B, ten
        // random characters, then ?token=t&expiry=<millis>.
        val time = System.currentTimeMillis()
        return "$streamBaseUrl$sb?token=$token&expiry=$time"
    }

    fun extract(link: String, label: String, referer: String, callback: LinkCallback) {
        // The emitter makes blocking HTTP calls; subscribeOn moves them to the io scheduler and
        // observeOn brings the list back to the main thread.
        Observable.create(ObservableOnSubscribe<List<LinkPlay>> { subscriber ->
            val results = ArrayList<LinkPlay>()
            try {
                // A null body throws at !!, and the catch turns that into an empty result.
                val bodyString = getApi().fetch(link).execute().body()!!.string()
                // Takes the text starting at "/pass_md5" and running up to the next single quote
                // in the page.
                val md5Endpoint = findMatchOrDefault(bodyString, "\\/pass_md5[^']+")
                LogUtil.logMessage("DOOD", md5Endpoint)
                if (md5Endpoint.isNotEmpty()) {
                    // Keeps only the scheme and host with no trailing slash, so appending the
                    // path, which starts with /, gives an absolute URL on the embed link's host.
                    val baseUrl = findMatchOrDefault(link, "https?:\\/\\/[^\\/]+")
                    val streamBaseUrl = getApi().fetchWithReferer("$baseUrl$md5Endpoint", link).execute().body()!!.string()
                    // The second response is used only when it looks like a URL; anything else
                    // leaves results empty.
                    if (streamBaseUrl.isNotEmpty() && streamBaseUrl.startsWith("http")) {
                        // Token is the last path segment of the pass_md5 path, so
                        // "/pass_md5/abc/xyz" gives "xyz".
                        val token = findGroupOrDefault(md5Endpoint, "\\/([^\\/]+)$", 1)
                        val streamUrl = buildStreamUrl(streamBaseUrl, token)
                        // The stored referer is the embed page link itself.
                        results.add(LinkPlay(streamUrl, label, referer = link))
                    }
                }
            } catch (e: Exception) {
                LogUtil.logException(e)
            }
            // This is emitted after the catch, so the callback still receives a list, empty on any
            // failure.
            subscriber.onNext(results)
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
