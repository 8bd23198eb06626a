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
