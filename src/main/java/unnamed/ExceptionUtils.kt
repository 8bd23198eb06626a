/*
 * Records exception as suppressed on this, unless both are the same object.
 */
package unnamed

fun Throwable.addSuppressedException(exception: Throwable) {
    if (this === exception) {
        return
    }
    PlatformSupport.implementations.addSuppressed(this, exception)
}
