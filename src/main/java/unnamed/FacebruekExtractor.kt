/*
 * Resolves a page link into playable links by walking a chain of pages. It fetches the first page,
 * then keeps submitting post forms or following window.location redirects until a page has
 * neither, then loads the final page's iframe and parses its sources list into LinkPlay entries.
 * One lazily built Retrofit client with an accept-all cookie jar serves every request, so cookies
 * set by one step are sent on the next. The chain runs on the io scheduler, and the list reaches
 * the callback on the main thread.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.jsoup.Jsoup
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url
import java.net.CookieManager
import java.net.CookiePolicy
import xyz.gl.goanime.model.LinkPlay

/**
 * Extrator dedicado para facebruek.online
 * Faz múltiplas requisições encadeando cookies e headers
 */
object FacebruekExtractor {

    /**
     * Built once by getApi and then reused; it holds the client whose cookie jar carries cookies
     * between steps.
     */
    private var api: LinkApi? = null

    interface LinkApi {
        @GET
        fun fetchPage(
            @Url url: String,
            @Header("Referer") referer: String
        ): Call<ResponseBody>

        @FormUrlEncoded
        @POST
        fun postForm(
            @Url url: String,
            @FieldMap params: Map<String, String>,
            @Header("Referer") referer: String
        ): Call<ResponseBody>
    }

    /**
     * Synchronized so concurrent first calls build only one client.
     */
    @Synchronized
    fun getApi(): LinkApi {
        if (api == null) {
            val builder = OkHttpClient.Builder()
            val cookieManager = CookieManager()
            // Accepts every cookie so that session cookies from forms and redirects are kept for
            // the next request.
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)

            val logging = HttpLoggingInterceptor()
            // Logging is attached but set to NONE, so this interceptor logs nothing.
            logging.level = HttpLoggingInterceptor.Level.NONE
            builder.addInterceptor(logging)

            // Every call passes its own @Url; Retrofit resolves it against this base only when it
            // is relative.
            api = Retrofit.Builder()
                .baseUrl("https://facebruek.online")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(
                    builder.cookieJar(JavaNetCookieJar(cookieManager)).build()
                )
                .build()
                .create(LinkApi::class.java)
        }
        return api!!
    }

    /**
     * The work runs on the io scheduler and the result is delivered on the main thread. fetchLinks
     * catches its own exceptions, so the callback receives a list, possibly empty.
     */
    fun loadLinks(
        link: String,
        label: String,
        isOffline: Boolean,
        referer: String,
        callback: LinkCallback
    ) {
        Observable.create<List<LinkPlay>> { emitter ->
            fetchLinks(link, referer, label, isOffline, emitter)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { links -> deliverLinks(callback, links) },
                { error -> reportError(error) }
            )
    }

    private fun fetchLinks(
        url: String,
        referer: String,
        label: String,
        isOffline: Boolean,
        emitter: ObservableEmitter<List<LinkPlay>>
    ) {
        // Collects links as they are parsed; on an exception, whatever was added before it is
        // still emitted.
        val results = mutableListOf<LinkPlay>()
        try {
            // Passo 1: Acessar facebruek.online
            var currentUrl = url
            var currentReferer = referer
            // A null body throws on !!, and the catch below turns that into an empty result.
            val firstPage = getApi().fetchPage(currentUrl, currentReferer).execute().body()!!
            var html = firstPage.string()
            var doc = Jsoup.parse(html)
            var form = doc.selectFirst("form")
            var windowLocation = RegexUtils.findGroupOrDefault(html, "window\\.location\\.href [^'\"]+('|\")([^'\"]+)", 2)

            LogUtil.logMessage("MEUSANIMES", html)

            // continua seguindo forms e redirects
            while (form?.attr("method") == "post" || windowLocation.isNotEmpty()) {
                if (form?.attr("method") == "post") {
                    var action = form!!.attr("action")
                    if (action.startsWith("//")) {
                        action = "https:$action"
                    }

                    // Each input's name and value becomes a form field; a repeated name keeps only
                    // its last value.
                    val postParams = HashMap<String, String>()
                    val inputs = form!!.select("input")
                    for (inp in inputs) {
                        postParams[inp.attr("name")] = inp.attr("value")
                    }

                    // The page that held the form is sent as the Referer.
                    val postResponse = getApi().postForm(action, postParams, currentUrl).execute().body()!!
                    html = postResponse.string()
                    doc = Jsoup.parse(html)
                    form = doc.selectFirst("form")
                    windowLocation = RegexUtils.findGroupOrDefault(html, "window\\.location\\.href [^'\"]+('|\")([^'\"]+)", 2)
                    LogUtil.logMessage("MEUSANIMES", html)

                    // The action becomes the referer for the next step.
                    currentUrl = action
                } else {
                    // windowLocation existe
                    var nextUrl = windowLocation
                    if (nextUrl.startsWith("//")) {
                        nextUrl = "https:$nextUrl"
                    }
                    // The current page is sent as the Referer for the redirect target.
                    val nextPage = getApi().fetchPage(nextUrl, currentUrl).execute().body()!!
                    html = nextPage.string()
                    doc = Jsoup.parse(html)
                    form = doc.selectFirst("form")
                    windowLocation = RegexUtils.findGroupOrDefault(html, "window\\.location\\.href [^'\"]+('|\")([^'\"]+)", 2)
                    LogUtil.logMessage("MEUSANIMES", html)

                    currentUrl = nextUrl
                }
            }

            // Agora deve ter um iframe
            val iframe = doc.selectFirst("iframe")
            // A final page without an iframe throws here and yields an empty result.
            val iframeUrl = iframe!!.attr("src")

            if (iframeUrl.isNotEmpty()) {
                val iframeResponse = getApi().fetchPage(iframeUrl, currentUrl).execute().body()!!
                val iframeHtml = iframeResponse.string()

                // Extrair sources do iframe
                val sourcesRegex = "sources:\\s?(\\[[^\\[]+\\])"
                val src = RegexUtils.findGroupOrDefault(iframeHtml, sourcesRegex, 1)
                // Quotes the four known keys and swaps single quotes for double, so
                // {file:'a.mp4',label:'720p'} becomes {"file":"a.mp4","label":"720p"}.
                val json = src
                    .replace("file:", "\"file\":")
                    .replace("type:", "\"type\":")
                    .replace("label:", "\"label\":")
                    .replace("default:", "\"default\":")
                    .replace("'", "\"")
                val jsonArray = JSONArray(json)
                val count = jsonArray.length()
                if (count > 0) {
                    for (i in 0 until jsonArray.length()) {
                        val obj = jsonArray.getJSONObject(i)
                        val fileUrl = obj.getString("file")
                        val labelQ = obj.getString("label")
                        // Quality comes from the label through parseIntOr, with 720 given as the
                        // fallback.
                        val q = RegexUtils.parseIntOr(labelQ, 720)
                        // The iframe page is the referer of its links.
                        results.add(
                            LinkPlay(
                                fileUrl,
                                label,
                                q,
                                isOffline = isOffline,
                                referer = iframeUrl
                            )
                        )
                    }
                }
            }
        } catch (ex: Exception) {
            LogUtil.logException(ex)
        }
        // Emitted once even after a caught failure, so the callback still receives a list.
        emitter.onNext(results)
        emitter.onComplete()
    }

    private fun deliverLinks(callback: LinkCallback, links: List<LinkPlay>) {
        callback.onLinksLoaded(links)
    }

    private fun reportError(error: Throwable) {
        // Wraps the throwable in an Exception for the logger.
        LogUtil.logException(Exception(error))
    }
}
