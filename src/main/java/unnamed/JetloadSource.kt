/*
 * Resolves an embed page into a direct video link. fetchLinks runs fetchLinkPlays on an IO thread
 * and hands the result to the callback on the Android main thread. getApi lazily builds one shared
 * Retrofit client that every request reuses.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList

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

object JetloadSource {

    interface JetloadApi {

        @GET
        fun fetchPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>

    }

    private lateinit var api: JetloadApi

    /**
     * Emits exactly one list and then completes, even on failure, so the callback always fires.
     * The list is empty when the page can't be fetched or holds no match. The new link keeps the
     * original name and uses the embed URL as its referer.
     */
    private fun fetchLinkPlays(originalLink: LinkPlay, emitter: ObservableEmitter<List<LinkPlay>>) {
        val links = ArrayList<LinkPlay>()
        try {
            val embed = originalLink.url
            val label = originalLink.name
            val response = getApi().fetchPage(embed, originalLink.referer)
                .execute().body()!!

            // Captures from "http" after the first single quote that follows x_source, up to the
            // next single quote.
            val link = response.string()
                .findGroupOrDefault("x_source[^']+'(http[^']+)",1)
            if (link.isNotEmpty()) {
                links.add(
                    LinkPlay(url = link,name = label, referer = embed)
                )
            }
        } catch (e: Exception) {
            logException(e)
        }
        emitter.onNext(links)
        emitter.onComplete()
    }

    private fun deliverLinks(callback: LinkCallback, list: List<LinkPlay>) {
        callback.onLinksLoaded(list)
    }

    private fun reportError(e: Throwable) {
        logException(Exception(e))
    }

    /**
     * Synchronized, so concurrent first calls build the client only once; later calls return the
     * cached instance.
     */
    @Synchronized
    fun getApi(): JetloadApi {
        if (!::api.isInitialized) {
            val okHttp = OkHttpClient.Builder()
            okHttp.addInterceptor(RefererInterceptor("https://jetload.net"))
            okHttp.addInterceptor(HeaderInterceptor("https://jetload.net"))
            okHttp.addInterceptor(
                HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.NONE
                }
            )
            api = Retrofit.Builder()
                .baseUrl("https://jetload.net")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttp.build())
                .build()
                .create(JetloadApi::class.java)
        }
        return api
    }

    /**
     * Errors that reach onError are only logged, and the callback is not told about them.
     */
    fun fetchLinks(originalLink: LinkPlay, callback: LinkCallback) {
        Observable.create<List<LinkPlay>> { e ->
            fetchLinkPlays(originalLink, e)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ links ->
                deliverLinks(callback, links)
            }, { e ->
                reportError(e)
            })
    }
}
