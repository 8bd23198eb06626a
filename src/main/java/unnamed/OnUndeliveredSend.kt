@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.internal.callUndeliveredElement

internal class OnUndeliveredSend<E>(
    element: E,
    continuation: CancellableContinuation<Unit>,
    val onUndelivered: (E) -> Unit
) : SendElement<E>(element, continuation) {
    /**
     * Once this send is removed from its channel, the element is passed to onUndelivered. A failed
     * remove leaves it untouched here.
     */
    override fun remove(): Boolean {
        if (!super.remove()) {
            return false
        }
        undeliveredElement()
        return true
    }

    override fun undeliveredElement() {
        onUndelivered.callUndeliveredElement(pollResult, cont.context)
    }
}
