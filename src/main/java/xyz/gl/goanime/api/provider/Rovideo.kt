/*
 * Pulls a direct video url out of a page's flashvars script and delivers it as one LinkPlay.
 * getApi lazily builds a single shared Retrofit client that carries referer and header
 * interceptors. parseLinks fetches the page synchronously, rewrites the script's object literal
 * into JSON, emits at most one link and then completes. fetchLinks runs parseLinks on an io thread
 * and passes each emitted list to the callback on the main thread.
 */
package xyz.gl.goanime.api.provider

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

import unnamed.LinkCallback
import io.reactivex.Emitter
import unnamed.HeaderInterceptor
import unnamed.LogUtil
import io.reactivex.Observable
import unnamed.RefererInterceptor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import unnamed.findGroup
import unnamed.findMatch

import xyz.gl.goanime.model.LinkPlay

object Rovideo {

    private lateinit var api: RovideoApi

    /**
     * Synchronized so that concurrent first calls build only one client.
     */
    @Synchronized
    fun getApi(): RovideoApi {
        if (!this::api.isInitialized) {
            val httpClient = OkHttpClient.Builder()
            httpClient.addInterceptor(RefererInterceptor("https://www.rovideo.net"))
            httpClient.addInterceptor(HeaderInterceptor("https://www.rovideo.net"))
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            httpClient.addInterceptor(loggingInterceptor)
            val retrofit = Retrofit.Builder()
                .baseUrl("https://www.rovideo.net")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient.build())
                .build()
            api = retrofit.create(RovideoApi::class.java)
        }
        return api
    }

    fun parseLinks(link: String, referer: String, label: String, emitter: Emitter<List<LinkPlay>>) {
        try {
            val response = getApi().getPage(link, referer).execute()
            val body = response.body()!!.string()
            val contentUtil = body.findGroup("flashvars[^\\{]+(\\{([^\\{]|\\n)+\\})", 1)
            // Keys followed by ": " are quoted and single quotes become double, so video_url: 'x'
            // turns into "video_url":"x", which JSONObject can parse.
            val contentFixed = contentUtil
                .replace("([a-z|A-Z|_]+):\\s".toRegex()) {"\"" + it.groupValues[1] + "\":"}
                .replace("'", "\"")

            val flashVar = JSONObject(contentFixed)
            LogUtil.logMessage("ROVIDEO", flashVar.toString())
            // Drops anything before the first http or https.
            val mediaLink = flashVar.getString("video_url").findMatch("https?.+")
            if (mediaLink.isNotEmpty()) {
                val linkPlay = LinkPlay(
                    name = label,
                    quality = flashVar.getString("video_url_text").findGroup("(\\d+)p", 1, "480").toInt(),
                    url = "$mediaLink&rnd=${System.currentTimeMillis()}",
                    range = "bytes=0-",
                    referer = link,
                )
                emitter.onNext(listOf(linkPlay))
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        // Reached after both success and failure, so every subscriber sees completion.
        emitter.onComplete()
    }

    fun fetchLinks(link: String, label: String, referer: String, callback: LinkCallback) {
        Observable.create<List<LinkPlay>> {
            parseLinks(link, referer, label, it)
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ callback.onLinksLoaded(it) }, { /* ignore error */ })
    }

    interface RovideoApi {
        @GET
        fun getPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>
    }
}
