/*
 * Resolves an embed URL of the form host/v/id into playable LinkPlay entries by POSTing the id to
 * a source API and reading the JSON "data" array. loadLinks wraps fetchLinks in an Observable that
 * runs on the IO scheduler, delays the emission by one second, and hands the list to a
 * LinkCallback on the Android main thread. fetchLinks catches its own exceptions, so the callback
 * normally receives a list, possibly empty, while errors reaching the subscriber are only logged.
 * getApi lazily builds the shared Retrofit client under a lock.
 */
package unnamed

import java.util.concurrent.TimeUnit

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

import xyz.gl.goanime.model.LinkPlay

object LinkPlayService {
    private lateinit var api: Api

    /**
     * Links are collected in a list that survives an exception, so entries parsed before a failure
     * are still emitted.
     */
    private fun fetchLinks(
        linkEmbed: String,
        label: String,
        isM3u8: Boolean,
        emitter: ObservableEmitter<List<LinkPlay>>
    ) {
        val links = mutableListOf<LinkPlay>()
        try {
            val pattern = "https?:\\/\\/([^\\/]+)\\/v\\/([^\\/?]+)"
            if (linkEmbed.matches(pattern.toRegex())) {
                val id = RegexUtils.findGroupOrDefault(linkEmbed, pattern, 2)
                if (id.isNotEmpty()) {
                    // Sends an empty "r" field and passes the embed URL as the Referer header.
                    val call = getApi().fetchSource(id, "", linkEmbed)
                    val json = JSONObject(call.execute().body()!!.string())
                    val playlists = json.getJSONArray("data")
                    val size = playlists.length()
                    for (i in 0 until size) {
                        val linkJson = playlists.getJSONObject(i)
                        var file = linkJson.getString("file")
                        // Relative file paths get the fixed host prepended so the player receives
                        // an absolute URL.
                        if (!file.startsWith("http")) {
                            file = "https://feurl.com${file}"
                        }
                        val labelTmp = linkJson.getString("label")
                        // A label like "720p" becomes quality 720; a label that does not convert
                        // throws and ends the loop early.
                        val resolution = labelTmp.replace("p", "").toInt()
                        val link = LinkPlay(
                            url = file,
                            name = label,
                            quality = resolution,
                            isHls = isM3u8,
                            isCache = true
                        )
                        links.add(link)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        // Emits exactly one list and then completes, even when parsing failed.
        emitter.onNext(links)
        emitter.onComplete() // Signal the end of the stream
    }

    private fun deliverResult(callback: LinkCallback, links: List<LinkPlay>) {
        callback.onLinksLoaded(links)
    }

    private fun reportError(error: Throwable) {
        LogUtil.logException(Exception(error))
    }


    @Synchronized
    fun getApi(): Api {

        if (!::api.isInitialized) {
            val client = OkHttpClient.Builder()
            client.addInterceptor(RefererInterceptor("https://feurl.com"))
            client.addInterceptor(HeaderInterceptor("https://feurl.com"))
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            client.addInterceptor(loggingInterceptor)
            // No converter factory is added, so fetchSource returns the raw ResponseBody, which
            // fetchLinks parses itself.
            api = Retrofit.Builder()
                .baseUrl("https://feurl.com")
                .addCallAdapterFactory(
                    RxJava2CallAdapterFactory
                        .create()
                )
                .client(client.build())
                .build()
                .create(Api::class.java)
        }
        return api

    }


    interface Api {


        /**
         * A form-encoded POST to /api/source/{id} that also sends the X-Requested-With header.
         */
        @Headers("X-Requested-With: XMLHttpRequest")
        @FormUrlEncoded
        @POST("/api/source/{id}")
        fun fetchSource(
            @Path("id") id: String,
            @Field("r") r: String,
            @Header("Referer") referer: String
        ): Call<ResponseBody>


    }


    fun loadLinks(linkEmbed: String, label: String, isM3u8: Boolean, callback: LinkCallback) {
        Observable.create<List<LinkPlay>>(ObservableOnSubscribe { emitter ->
            fetchLinks(linkEmbed, label, isM3u8, emitter)
        })
            .delay(1000, TimeUnit.MILLISECONDS) // Delay for 1 second
            .subscribeOn(Schedulers.io()) // Run on a background thread
            .observeOn(AndroidSchedulers.mainThread()) // Deliver results on the main thread
            .subscribe({ links -> deliverResult(callback, links) }, { error ->
                reportError(error)
            })
    }


}
