package unnamed

import okhttp3.ResponseBody
import retrofit2.Call

// The regex and URL helpers of UrlRegex.kt and RetrofitCalls.kt in the other forms callers write them.

fun findGroupOrDefault(text: String, regex: String, group: Int, defValue: String = "") =
    text.findGroupOrDefault(regex, group, defValue)

fun findMatchOrDefault(text: String, regex: String, defValue: String = "") =
    text.findMatchOrDefault(regex, defValue)

/** A null default gives "", so callers can test isNotEmpty(). */
fun findGroup(text: String, regex: String, group: Int, defValue: String? = "") =
    text.findGroupOrDefault(regex, group, defValue ?: "")

@JvmName("findGroupIn")
fun String.findGroup(regex: String, group: Int, defValue: String = "") = findGroupOrDefault(regex, group, defValue)

fun String.findGroupValue(regex: String, group: Int, defValue: String = "") = findGroupOrDefault(regex, group, defValue)

fun findMatch(text: String, regex: String, defValue: String? = "") = text.findMatchOrDefault(regex, defValue ?: "")

@JvmName("findMatchIn")
fun String.findMatch(regex: String, defValue: String = "") = findMatchOrDefault(regex, defValue)

fun extractBaseUrl(url: String) = url.extractBaseUrl()

fun extractDomainCode(url: String) = url.extractDomainCode()

fun executeForBody(call: Call<ResponseBody>) = call.executeForBody()

object RegexUtils {
    fun findGroupOrDefault(text: String, regex: String, group: Int, defValue: String = "") =
        text.findGroupOrDefault(regex, group, defValue)

    fun parseIntOr(text: String, default: Int) = text.parseIntOr(default)
}

/** Base URLs as Referer values. */
object UrlHelper {
    /** "https://host/path" gives "https://host/". */
    fun toReferer(url: String) = url.extractBaseUrl() + "/"

    /** The whole URL, ending with "/". */
    fun toRefererWithPath(url: String) = if (url.endsWith("/")) url else "$url/"
}
