/*
 * Small String extensions for regex lookups, URL pieces, form bodies, number parsing and a
 * blocking HTML fetch, shared by the extractors and parsers.
 */
package unnamed

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.regex.Pattern
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Returns the requested group of the first match anywhere in the string, or defValue when nothing
 * matches.
 */
fun String.findGroupOrDefault(regex: String, group: Int, defValue: String = ""): String =
    Pattern.compile(regex).matcher(this).run {
        if (find()) {
            this.group(group)
        } else {
            defValue
        }
    }

/**
 * Returns the whole first match, or defValue when nothing matches.
 */
fun String.findMatchOrDefault(regex: String, defValue: String = ""): String =
    Pattern.compile(regex).matcher(this).run {
        if (find()) {
            group()
        } else {
            defValue
        }
    }

fun String.extractBaseUrl() =
    this.findMatchOrDefault("https?:\\/\\/[^\\/]+")

fun String.extractDomainCode(): String {
    var code = this.findMatchOrDefault("[^\\/,\\.]+\\.[^\\/,\\.]+\\/").replace("\\..+".toRegex(), "").uppercase(Locale.getDefault())
    if (code.length > 2) {
        code = code.substring(0, 2)
    }
    return code
}

fun String.toFormBody(): RequestBody =
    toRequestBody("application/x-www-form-urlencoded; charset=UTF-8".toMediaType())

/**
 * "ep 12" gives 12, and a string with no digits falls back to default.
 */
fun String.parseIntOr(default: Int): Int =
    findMatchOrDefault("\\d+", default.toString()).toInt()

@Throws(IOException::class)
fun String.fetchHtml(): String {
    // This blocks the calling thread and sends the system "http.agent" value as User-Agent.
    // IOException is passed on to the caller.
    return with(URL(this).openConnection() as HttpURLConnection) {
        addRequestProperty("User-Agent", System.getProperty("http.agent"))
        inputStream.readStream()
    }
}
