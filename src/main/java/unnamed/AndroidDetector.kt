/*
 * Detects an Android runtime once, by whether android.os.Build can be loaded.
 */
package unnamed

object AndroidDetector {
    @JvmField
    val isAndroid: Boolean = run {
        runCatching { Class.forName("android.os.Build") }.isSuccess
    }
}
