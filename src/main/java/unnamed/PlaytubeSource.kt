/*
 * Resolves a playtube.ws embed link into direct video links. A lazily built Retrofit client
 * fetches the embed page with the original referer on an IO thread. LinkUnpacker unpacks the
 * packed script, its sources array is read as JSON, and each file URL becomes a LinkPlay. The list
 * is delivered to the callback on the Android main thread.
 */
package unnamed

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
import retrofit2.http.Header
import retrofit2.http.Url
import xyz.gl.goanime.model.LinkPlay

object PlaytubeSource {
    private var api: Api? = null

    val instance: Api
        /**
         * Synchronizing the getter means concurrent first calls build the client only once.
         */
        @Synchronized
        get() {
            if (api == null) {
                val httpClient: OkHttpClient = OkHttpClient.Builder().apply {
                    addInterceptor(RefererInterceptor("https://playtube.ws"))
                    addInterceptor(HeaderInterceptor("https://playtube.ws"))
                    addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
                }.build()
                api = Retrofit.Builder().baseUrl("https://playtube.ws")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(httpClient)
                    .build().create(
                        Api::class.java
                )
            }
            return api!!
        }

    fun resolveLinks(originalLink: LinkPlay, callback: LinkCallback) {
        Observable.create<List<LinkPlay>> {
            val linkPlays = mutableListOf<LinkPlay>()
            try {
                val url  = originalLink.url
                val name = originalLink.name

                val reqBody = instance.getPage(url, originalLink.referer).execute().body()!!.string()

                // Captures from "eval(function(" to the end of that line, because "." does not
                // match a newline.
                val jscode = findMatchOrDefault(reqBody, "eval\\(function\\(.+")
                if (jscode.isNotEmpty()) {
                    val jscodeUnpack = LinkUnpacker(jscode).unpack()
                    if (jscodeUnpack.isNotEmpty()) {
                        // Takes the bracketed sources array and quotes its file keys for
                        // JSONArray, so [{file:"a.m3u8"}] becomes [{"file":"a.m3u8"}].
                        val listLinkStr = findGroupOrDefault(jscodeUnpack, "sources:(\\[[^\\]]+\\])", 1)
                            .replace("file:", "\"file\":")
                        val listLinkPlay = JSONArray(listLinkStr)
                        for (i in 0 until listLinkPlay.length()) {
                            val jsonObject = listLinkPlay.getJSONObject(i)
                            val string = jsonObject.getString("file")
                            // Every resolved link keeps the original name, and the embed page is
                            // its referer.
                            linkPlays.add(LinkPlay(string, name, referer = url))
                        }
                    }
                }
            } catch (ex: Exception) {
                LogUtil.logException(ex)
            }
            // Failures above are only logged, so the list collected so far, possibly empty, is
            // still passed to onLinksLoaded.
            it.onNext(linkPlays)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({callback.onLinksLoaded(it)},{
                // A stream error is wrapped and logged, and the callback is not called in that
                // case.
                LogUtil.logException(Exception(it))
            })
    }

    interface Api {
        @GET
        fun getPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>
    }
}
