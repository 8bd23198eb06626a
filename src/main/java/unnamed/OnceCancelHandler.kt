/*
 * Wraps a cancellation callback so that it runs at most once, whether it is reached through
 * onCancellation, invoke or handleCancel. The first call to switch _invoked from 0 to 1 atomically
 * runs the handler, and every later call does nothing.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal class OnceCancelHandler(
    val handler: (Throwable) -> Unit
) : CancelHandler(), (Throwable) -> Unit {

    @Volatile
    private var _invoked: Int = 0

    companion object {
        private val invokedUpdater = AtomicIntegerFieldUpdater.newUpdater(
            OnceCancelHandler::class.java,
            "_invoked"
        )
    }

    /**
     * A null cause throws here and never reaches the handler.
     */
    override fun onCancellation(cause: Throwable?) = invoke(cause!!)

    fun handleCancel(e: Throwable) {
        if (invokedUpdater.compareAndSet(this, 0, 1)) {
            handler(e)
        }
    }

    override fun invoke(p1: Throwable) {
        handleCancel(p1)
    }
}
