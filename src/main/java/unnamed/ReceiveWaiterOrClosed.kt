@file:Suppress("EXPOSED_FUNCTION_RETURN_TYPE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.internal.LockFreeLinkedListNode

/**
 * Contract of a receiver waiting on a channel: offerResult, a resume attempt with an element under
 * a list PrepareOp, and completing that resume.
 */
interface ReceiveWaiterOrClosed<E> {
    fun offerResult(): Any?

    fun completeResumeReceive(element: E)

    fun tryResumeReceive(element: E, otherOp: LockFreeLinkedListNode.PrepareOp): SymbolMarker?
}
