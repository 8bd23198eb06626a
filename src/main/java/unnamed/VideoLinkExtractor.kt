/*
 * Resolves a video host page into playable HLS variants. It loads the page, posts its hidden form
 * fields back, unpacks the packed script in the reply and reads its sources array. Each m3u8
 * playlist then becomes one LinkPlay per stream, with the stream height as quality. The work runs
 * on the Rx IO scheduler and the list reaches the callback on the Android main thread; the
 * Retrofit API is built once and reused.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import java.net.URL
import java.util.regex.Pattern
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.jsoup.Jsoup
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url
import xyz.gl.goanime.model.LinkPlay

object VideoLinkExtractor {
    /**
     * Built lazily by getApi; the Synchronized lock stops two concurrent callers from each
     * building a client.
     */
    private var api: Api? = null

    @Synchronized
    fun getApi(): Api {
        if (api == null) {
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(RefererInterceptor("https://cloudvideo.tv"))
            builder.addInterceptor(HeaderInterceptor("https://cloudvideo.tv"))
            val log = HttpLoggingInterceptor()
            // Level NONE means this interceptor records nothing.
            log.level = HttpLoggingInterceptor.Level.NONE
            builder.addInterceptor(log)
            api = Retrofit.Builder()
                .baseUrl("https://cloudvideo.tv")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .build()
                .create(Api::class.java)
        }
        return api!!
    }

    interface Api {
        @GET
        fun getPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>

        @POST
        fun postForm(@Url url: String, @Body body: RequestBody, @Header("Referer") referer: String): Call<ResponseBody>
    }

    fun extract(link: String, label: String, referer: String, callback: LinkCallback) {
        Observable.create<List<LinkPlay>>({ emitter ->
            val result = mutableListOf<LinkPlay>()
            try {
                val api = getApi()
                val pageCall = api.getPage(link, referer)
                val pageResp = pageCall.execute()
                val body = pageResp.body()!!
                val doc = Jsoup.parse(body.string())
                val op = doc.selectFirst("input[name=op]")!!.attr("value")
                val usr_login = doc.selectFirst("input[name=usr_login]")!!.attr("value")
                val id = doc.selectFirst("input[name=id]")!!.attr("value")
                val fname = doc.selectFirst("input[name=fname]")!!.attr("value")
                // This shadows the referer parameter: the form posts the page's own referer field,
                // while the first GET used the caller's.
                val referer = doc.selectFirst("input[name=referer]")!!.attr("value")
                val hash = doc.selectFirst("input[name=hash]")!!.attr("value")
                val imhuman = doc.selectFirst("input[name=imhuman]")!!.attr("value")
                // Field values are joined without encoding, then posted back to the same link with
                // that link as the Referer.
                val postBody = ("op=$op&usr_login=$usr_login&id=$id&fname=$fname&referer=$referer&hash=$hash&imhuman=$imhuman").toFormBody()
                val finalResp = api.postForm(link, postBody, link).execute().body()!!
                val html = finalResp.string()
                // Takes the text from "eval(function(" to the end of its line; if none is found,
                // the result stays empty.
                val packed = findMatchOrDefault(html, "eval\\(function\\(.+")
                if (packed.isNotEmpty()) {
                    val unpackData = LinkUnpacker(packed).unpack()
                    if (unpackData.isNotEmpty()) {
                        val srcBlock = findGroupOrDefault(unpackData, "sources:(\\[[^\\]]+\\])", 1)
                        // Quotes the bare keys so the script array parses as JSON, turning
                        // [{src:"a.m3u8",type:"x"}] into [{"src":"a.m3u8","type":"x"}].
                        val fixed = srcBlock.replace("src:", "\"src\":").replace("type:", "\"type\":")
                        val arr = JSONArray(fixed)
                        for (i in 0 until arr.length()) {
                            val src = arr.getJSONObject(i).getString("src")
                            // Only sources whose URL contains m3u8 are expanded; the rest are
                            // skipped.
                            if (src.contains("m3u8")) {
                                val m3u8Resp = api.getPage(src, link)
                                val m3u8 = m3u8Resp.execute().body()!!
                                val content = m3u8.string()
                                // Pairs each stream tag's height with the URI on the next line, so
                                // RESOLUTION=1280x720 followed by "720.m3u8" yields quality 720.
                                val matcher = Pattern.compile("#EXT-X-STREAM-INF.+RESOLUTION=\\d+x(\\d+).*\\n(.+)").matcher(content)
                                while (matcher.find()) {
                                    val file = matcher.group(2)
                                    val quality = matcher.group(1).toInt()
                                    result.add(LinkPlay(
                                        url = URL(URL(src), file).toString(),
                                        name = label,
                                        quality = quality,
                                        key = link
                                    ))
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // A failure keeps the links found so far, and the list is still emitted, possibly
                // empty.
                LogUtil.logException(e)
            }
            emitter.onNext(result)
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.onLinksLoaded(it) }, { LogUtil.logException(Exception(it)) })
    }

}
