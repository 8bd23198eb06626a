/*
 * Turns an embed link into a playable LinkPlay. extract takes the id after '#' in the link and
 * requests gocdn.php with that id on the link's own base URL. It then reads the 'file' field from
 * the JSON reply. The work runs on the io scheduler, and the resulting list reaches the callback
 * on the Android main thread. getApi lazily builds one shared Retrofit service under a lock, with
 * referer, header and logging interceptors.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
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
import xyz.gl.goanime.model.LinkPlay

object StreamiumExtractor {

    interface StreamiumApi {
        @GET
        fun fetchPage(
            @Url url: String,
            @Header("Referer") referer: String
        ): Call<ResponseBody>
    }

    private var api: StreamiumApi? = null

    @Synchronized
    fun getApi(): StreamiumApi {
        if (api == null) {
            val client = OkHttpClient.Builder()
            val baseUrl = "https://streamium.xyz"
            client.addInterceptor(RefererInterceptor(baseUrl))
            client.addInterceptor(HeaderInterceptor(baseUrl))

            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            client.addInterceptor(loggingInterceptor)

            api = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client.build())
                .build().create(StreamiumApi::class.java)
        }
        return api!!
    }

    fun extract(link: String, label: String, referer: String, callback: LinkCallback) {
        Observable.create<List<LinkPlay>> {
            val result = ArrayList<LinkPlay>()
            try {
                // Group 1 of this pattern is everything after '#'; for "…/embed#abc123" it is
                // "abc123".
                val paramsId = findGroup(link, "#(.+)$", 1)
                // When there is no id, no request is sent and an empty list is still emitted.
                if (paramsId.length > 0) {
                    val url = extractBaseUrl(link) + "/gocdn.php?v=" + paramsId
                    // The link itself is sent as Referer. The blocking execute() runs on the io
                    // scheduler set below. A null body fails the !! and is caught below.
                    val string = getApi().fetchPage(url, link).execute()
                        .body()!!.string()
                    val jsonObject = JSONObject(string)
                    val file = jsonObject.getString("file")
                    // Quality is always set to 720, and the label comes from the caller.
                    result.add(
                        LinkPlay(
                            file,
                            label, 720
                        )
                    )
                }
            } catch (e: Exception) {
                // Network errors, bad JSON and a missing 'file' key all end here. They are logged
                // and swallowed, so the callback still gets the list, which is empty in those
                // cases.
                LogUtil.logException(e)
            }
            // Exactly one list is emitted per call, whether or not the lookup succeeded.
            it.onNext(result)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                callback.onLinksLoaded(it)
            }) {
                LogUtil.logException(Exception(it))

            }
    }
}
