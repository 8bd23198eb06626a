/*
 * Records exception as suppressed on cause through Throwable.addSuppressed; the class is open for
 * subclasses.
 */
package unnamed

open class SuppressingStrategy : SuppressionHelper() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
