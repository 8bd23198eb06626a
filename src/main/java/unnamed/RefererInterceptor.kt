package unnamed

import okhttp3.Interceptor
import okhttp3.Response

/**
 * A request whose call set no Referer (or an empty one) gets [referer], the site's own page, when
 * [defaultHeader]; otherwise the empty Referer is dropped. [origin] also sends the site as Origin.
 */
class RefererInterceptor(
    private val baseUrl: String,
    private val referer: String,
    private val defaultHeader: Boolean = true,
    private val origin: Boolean = false
) : Interceptor {

    constructor(baseUrl: String, defaultHeader: Boolean = true, origin: Boolean = false) :
            this(baseUrl, UrlHelper.toReferer(baseUrl), defaultHeader, origin)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        if (request.header("Referer").isNullOrEmpty()) {
            if (defaultHeader) builder.header("Referer", referer) else builder.removeHeader("Referer")
        }
        if (origin && request.header("Origin") == null) builder.header("Origin", baseUrl.extractBaseUrl())
        return chain.proceed(builder.build())
    }
}

/** Sends the app's browser User-Agent on every request to the site at [baseUrl] that sets none. */
class HeaderInterceptor(private val baseUrl: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("User-Agent") != null) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("User-Agent", UserAgentProvider.getUserAgent()).build())
    }
}

/** The User-Agent header value the loaders send: the mobile or the desktop browser's. */
object RequestHeaders {
    fun getHeader(mobile: Boolean): String = UserAgentProvider.userAgent(mobile)
}
