/*
 * Builds a download url from a file page by evaluating the arithmetic in its dlbutton href script.
 * getApi lazily creates one shared Retrofit client. parseLinks fetches the page, using the page
 * itself as referer, and reduces the href expression to a path. It then prefixes the page's base
 * url and fetches the resulting LinkPlay, emitting it only when its size is positive, and
 * completes either way. fetchLinks runs this on an io thread, delivers lists on the main thread
 * and logs any error.
 */
package xyz.gl.goanime.api.provider

import android.annotation.SuppressLint

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import org.jsoup.Jsoup
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.LinkCallback
import io.reactivex.Emitter
import unnamed.LogUtil
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import unnamed.extractBaseUrl
import unnamed.findGroup

import xyz.gl.goanime.model.LinkPlay

/**
 * Temukan link download dalam halaman zippyshare
 */
object ZippyShare {

    private lateinit var api: ZippyShareApi

    /**
     * Synchronized so that concurrent first calls create only one client.
     */
    @Synchronized
    fun getApi(): ZippyShareApi {
        if (!this::api.isInitialized) {
            val httpClient = OkHttpClient.Builder()
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            httpClient.addInterceptor(loggingInterceptor)
            val retrofit = Retrofit.Builder()
                .baseUrl("https://www.zippyshare.com")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient.build())
                .build()
            api = retrofit.create(ZippyShareApi::class.java)
        }
        return api
    }
    
    /**
     * Ambil ekspresi href dlbutton dari skrip halaman, hitung operasi % dan +,
     * lalu gabungkan bagian-bagiannya menjadi path link download.
     */
    fun parseLinks(link: String, label: String, quality: Int, emitter: Emitter<List<LinkPlay>>) {
        try {
            val response = getApi().getPage(link, link).execute()
            val cookies = response.headers().filter { it.first == "Set-Cookie" }.map { it.second + "; " }
                .joinToString("")
                .trim()

            val html = response.body()!!.string()
            val doc = Jsoup.parse(html)
            val script = doc.selectFirst("source")
            // Captures the right-hand side of the dlbutton href assignment, up to the first
            // semicolon.
            var scriptText = html.findGroup("dlbutton[^\"]+=([^;]+)", 1)
            // Modulo runs before addition, then quotes, parentheses and joins are removed. For
            // example, "/d/ab/" + (5 + 1) + "/f.mp4" becomes "/d/ab/" + (6) + "/f.mp4", then
            // /d/ab/ + 6 + /f.mp4, and finally /d/ab/6/f.mp4. Numbers too large for Int throw, and
            // the catch below logs the failure.
            scriptText = scriptText.replace("(\\d+) % (\\d+)".toRegex()) {
                (it.groupValues[1].toInt() % it.groupValues[2].toInt()).toString()
            }
            scriptText = scriptText.replace("(\\d+) \\+ (\\d+)".toRegex()) {
                (it.groupValues[1].toInt() + it.groupValues[2].toInt()).toString()
            }
            scriptText = scriptText.replace("\"([^\"]+)\"".toRegex()) {
                it.groupValues[1]
            }
            // The match is greedy, so it spans from the first opening to the last closing
            // parenthesis.
            scriptText = scriptText.replace("\\((.+)\\)".toRegex()) {
                it.groupValues[1]
            }
            scriptText = scriptText.replace(" + ", "")
            scriptText = scriptText.trim()
            // The path is joined to the base url taken from the page link.
            val linkDownload = link.extractBaseUrl() + scriptText
            val linkPlay = LinkPlay(
                name = label,
                quality = quality,
                url = linkDownload,
            )
            // Links whose size is not above zero after fetch are not emitted.
            linkPlay.fetch()
            if (linkPlay.size > 0) {
                emitter.onNext(listOf(linkPlay))
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        // Completes after both success and failure.
        emitter.onComplete()
    }

    @SuppressLint("CheckResult")
    fun fetchLinks(link: String, label: String, quality: Int, callback: LinkCallback) {
        Observable.create<List<LinkPlay>> {
            parseLinks(link, label, quality, it)
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ callback.onLinksLoaded(it) }, { LogUtil.logException(Exception(it)) })
    }

    interface ZippyShareApi {
        @GET
        fun getPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>
    }
}
