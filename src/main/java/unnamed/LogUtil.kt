package unnamed

/**
 * Both bodies are empty, so exceptions caught by callers produce no output.
 */
fun logException(e: Exception) {
    // logging is disabled
}

fun logMessage(tag: String, log: String) {
    // logging is disabled
}

/** The same two calls under the name most callers use. */
object LogUtil {
    fun logException(e: Exception) = unnamed.logException(e)
    fun logMessage(tag: String, log: String) = unnamed.logMessage(tag, log)
}
