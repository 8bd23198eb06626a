package unnamed

import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.jsoup.Jsoup
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import xyz.gl.goanime.model.LinkPlay

object SendvidExtractor {

    private var api: Api? = null

    @Synchronized
    private fun getApi(): Api {
        if (api == null) {
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(RefererInterceptor("https://sendvid.com"))
            builder.addInterceptor(HeaderInterceptor("https://sendvid.com"))
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.NONE
            builder.addInterceptor(logging)
            api = Retrofit.Builder()
                .baseUrl("https://sendvid.com")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .build().create(Api::class.java)
        }
        return api!!
    }

    private fun fetchSendvidLinks(link: String, label: String, emitter: Emitter<List<LinkPlay>>) {
        val items = mutableListOf<LinkPlay>()
        try {
            val videoPage = getApi().getVideoPage(link).execute().body()!!.string()
            val doc = Jsoup.parse(videoPage)
            val videoUrl = doc.selectFirst("meta[property=og:video]")!!.attr("content")
            val height = doc.selectFirst("meta[property=og:video:height]")!!.attr("content").parseIntOr(720)
            if (videoUrl.isNotEmpty()) {
                val linkPlay = LinkPlay(videoUrl, label, height, path = link)
                items.add(linkPlay)
            }
        } catch (exception: Exception) {
            LogUtil.logException(exception)
        }
        emitter.onNext(items)
        emitter.onComplete()
    }

    private fun deliverLinks(callback: LinkCallback, links: List<LinkPlay>) {
        callback.onLinksLoaded(links)
    }

    private fun handleError(throwable: Throwable) {
        LogUtil.logException(java.lang.Exception(throwable))
    }

    /**
     * Trích xuất các liên kết Sendvid.
     */
    fun resolveLinks(
        link: String,
        label: String,
        referer: String,
        callback: LinkCallback
    ) {
        Observable
            .create<List<LinkPlay>> { emitter ->
                fetchSendvidLinks(
                    link,
                    label,
                    emitter
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { links -> deliverLinks(callback, links) },
                { throwable -> handleError(throwable) }
            )
    }

    // Interface Retrofit cho Sendvid API
    interface Api {
        @GET
        fun getVideoPage(
            @retrofit2.http.Url url: String
        ): Call<ResponseBody>
    }
}
