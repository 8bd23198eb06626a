package unnamed

import java.io.Closeable

object Closeables {
    /** Closes [closeable]; if [cause] is given, a failure while closing is added to it as suppressed. */
    fun closeFinally(closeable: Closeable?, cause: Throwable?) {
        if (closeable != null) {
            // Without a cause, a close failure propagates; with one, it is attached so the
            // original error survives.
            if (cause == null) closeable.close()
            else try {
                closeable.close()
            } catch (closeException: Throwable) {
                cause.addSuppressedException(closeException)
            }
        }
    }
}
