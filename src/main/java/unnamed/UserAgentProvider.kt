package unnamed

object UserAgentProvider {

    private const val MOBILE = "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/114.0.0.0 Mobile Safari/537.36"
    private const val DESKTOP = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/114.0.0.0 Safari/537.36"

    fun userAgent(mobile: Boolean) = if (mobile) MOBILE else DESKTOP

    fun getUserAgent() = userAgent(false)

    val instance get() = this

    /** The base URL of the source the start picked (NetworkUtils.setSource), after settings. */
    fun getBaseUrl() = ActiveSubscription.source().getUrl()
}
