/*
 * Turns an embed page into direct video links through two requests. fetchLinks runs fetchSources
 * on an IO thread and passes the list to the callback on the Android main thread, dropping any
 * error. fetchSources reads a list of URL prefixes and an id from the embed page. It joins a
 * random prefix, the id and the embed's last path segment into a second URL, then fetches that URL
 * with the embed as referer. The JSON source arrays from that response go to parseSources. getApi
 * lazily builds one shared Retrofit client.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint

import java.util.ArrayList
import java.util.Random

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

import xyz.gl.goanime.model.LinkPlay

object YareSource {

    interface YareApi {

        @GET
        fun fetchPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>

    }

    private lateinit var api: YareApi

    /**
     * Emits exactly one list and then completes, even on failure. Both arrays are read before
     * either is added, so a missing source or source_bk yields an empty list.
     */
    private fun fetchSources(
        linkEmbed: String,
        ref: String,
        label: String,
        emitter: ObservableEmitter<List<LinkPlay>>
    ) {
        val links = ArrayList<LinkPlay>()
        try {
            val body = getApi().fetchPage(linkEmbed, ref)
                .execute().body()!!
            val response = body.string()
            // Takes the first bracketed span that contains a double quote, such as ["a","b"], and
            // parses it as a JSON array.
            val prefixes = JSONArray(
                response.findMatchOrDefault(
                    "\\[[^\\]]+\"[^\\]]+\\]"
                )
            )
            val id = response.findGroupOrDefault(
                "random[^\"]+\"([^\"]+)",1
            )
            // Takes the last path segment, so an embed ending in /v/abc gives abc. A trailing
            // slash leaves nothing to capture.
            val slug = linkEmbed.findGroupOrDefault(
                "\\/([^\\/]+)$",1
            )
            // One of the listed prefixes is picked at random
            val ticket = prefixes.getString(Random().nextInt(prefixes.length()))
            // An empty prefix array makes nextInt throw, which ends in an empty result. With
            // prefix P, id 7 and slug abc, the URL is P7abc, with nothing inserted between the
            // parts.
            val url = "$ticket$id$slug"
            val secret = executeForBody(getApi().fetchPage(url, linkEmbed))
            // The match is greedy and stays on one line: it runs from the first { to the last } on
            // a line that mentions source.
            val key = secret.findMatchOrDefault(
                "\\{.+source.+\\}"
            )
            logMessage("YARE",key)
            val data = JSONObject(key)
                .getJSONObject("data")
            val sources = data.getJSONArray("source")
            val sourcesBackup = data.getJSONArray("source_bk")
            links.addAll(parseSources(sources,label))
            links.addAll(parseSources(sourcesBackup,label))
        } catch (e: Exception) {
            logException(e)
        }
        emitter.onNext(links)
        emitter.onComplete()
    }

    private fun deliverSources(callback: LinkCallback, links: List<LinkPlay>) {
        callback.onLinksLoaded(links)
    }

    private fun ignoreError(e: Throwable) {
    }

    /**
     * Synchronized, so first calls from several threads build only one client.
     */
    @Synchronized
    fun getApi(): YareApi {
        if (!::api.isInitialized) {
            val okHttp = OkHttpClient.Builder()
            okHttp.addInterceptor(RefererInterceptor("https://yare.wtf",false))
            okHttp.addInterceptor(HeaderInterceptor("https://yare.wtf"))
            okHttp.addInterceptor(
                HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.NONE
                }
            )
            api = Retrofit.Builder()
                .baseUrl("https://yare.wtf")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .client(okHttp.build())
                .build()
                .create(YareApi::class.java)
        }
        return api
    }

    @SuppressLint("CheckResult")
    fun fetchLinks(
        linkEmbed: String,
        label: String,
        ref: String,
        callback: LinkCallback
    ) {
        Observable.create<List<LinkPlay>> { e ->
            fetchSources(linkEmbed, ref, label, e)
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { sources ->
                deliverSources(callback, sources)
            }, { e ->
                ignoreError(e)
            }
        )
    }

    /**
     * Entries with an empty "file" are skipped. A bad entry stops parsing but keeps the links
     * found before it. Every link gets a quality of 720.
     */
    fun parseSources(sources: JSONArray, label: String): List<LinkPlay> {
        val links = ArrayList<LinkPlay>()
        try {
            val size = sources.length()
            if (size > 0) {
                for (i in 0 until size) {
                    val link = sources.getJSONObject(i).getString("file")
                    if (link.isNotEmpty()) {
                        links.add(
                            LinkPlay(url = link, name = label, quality = 720)
                        )
                    }
                }
            }
        } catch (e: Exception) {
            logException(e)
        }
        return links
    }
}
