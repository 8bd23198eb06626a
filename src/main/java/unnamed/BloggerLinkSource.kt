/*
 * Turns a Blogger video URL into LinkPlay entries of several qualities and hands them to a
 * LinkCallback on the main thread. getLinks runs fetchStreams on an io thread. fetchStreams
 * downloads the page through a lazily built Retrofit client, parses its "streams" array and emits
 * one list. Failures are logged rather than passed to the callback, so after an error the callback
 * is never called.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.ObservableEmitter
import io.reactivex.Emitter
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Url
import xyz.gl.goanime.model.LinkPlay

object BloggerLinkSource {
    private var api: Api? = null

    @Synchronized
    fun getApi(): Api {
        if (api == null) {
            val clientBuilder = OkHttpClient.Builder()
            clientBuilder.addInterceptor(RefererInterceptor("https://www.blogger.com"))
            clientBuilder.addInterceptor(HeaderInterceptor("https://www.blogger.com"))

            val loggingInterceptor = HttpLoggingInterceptor()
            // Level NONE keeps the logging interceptor in the chain but logs nothing.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            clientBuilder.addInterceptor(loggingInterceptor)

            api = Retrofit.Builder()
                .baseUrl("https://www.blogger.com")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(clientBuilder.build())
                .build()
                .create(Api::class.java)
        }
        return api!!
    }

    fun getLinks(url: String, label: String, mute: Boolean, callback: LinkCallback) {
        Observable.create { emitter: ObservableEmitter<List<LinkPlay>> ->
            fetchStreams(url, label, mute, emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { links -> deliverCallback(callback, links) },
                { error -> reportError(error) }
            )
    }

    private fun fetchStreams(url: String, label: String, mute: Boolean, emitter: Emitter<List<LinkPlay>>) {
        try {
            val jsonStr = getApi().fetchUrl(url).execute().body()!!.string()
            // The pattern keeps the text from the first "{" to the last "}" on a line, so the
            // surrounding wrapper is dropped before JSON parsing.
            val jsonBodyStr = findMatchOrDefault(jsonStr, "\\{.+\\}")
            val streams = JSONObject(jsonBodyStr).getJSONArray("streams")
            
            val links = ArrayList<LinkPlay>()
            val len = streams.length()
            for (i in 0 until len) {
                val playUrl = streams.getJSONObject(i).getString("play_url")
                val formatId = streams.getJSONObject(i).getInt("format_id")
                // Maps format_id to a height: 18 gives 360, 59 gives 480 and 22 gives 720, while
                // any other id, such as 37, is taken as 1080.
                val quality = when (formatId) {
                    18 -> 360
                    59 -> 480
                    22 -> 720
                    else -> 1080
                }
                links.add(LinkPlay(playUrl, label, quality, isDubbed = mute))
            }
            emitter.onNext(links)
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        // Runs even after a failure, so the stream can end with no onNext, and then the success
        // lambda in getLinks never runs.
        emitter.onComplete()
    }

    private fun deliverCallback(callback: LinkCallback, links: List<LinkPlay>?) {
        callback.onLinksLoaded(links!!)
    }

    private fun reportError(error: Throwable) {
        LogUtil.logException(Exception(error))
    }

    interface Api {
        @GET
        fun fetchUrl(@Url url: String): Call<ResponseBody>
    }
}
