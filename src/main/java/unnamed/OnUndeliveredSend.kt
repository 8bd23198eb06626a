package unnamed

import kotlinx.coroutines.internal.callUndeliveredElement

internal class OnUndeliveredSend<E>(
    element: E,
    continuation: CancellableContinuation<Unit>,
    val onUndelivered: (E) -> Unit
) : SendElement<E>(element, continuation) {
    /**
     * After a successful resume the element is passed to onUndelivered. A failed resume leaves it
     * untouched here.
     */
    override fun tryResumeSuccess(): Boolean {
        if (!super.tryResumeSuccess()) {
            return false
        }
        release()
        return true
    }

    override fun release() {
        callUndeliveredElement(onUndelivered, element, continuation.context)
    }
}
