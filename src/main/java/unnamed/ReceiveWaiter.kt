/*
 * Base node for a receiver waiting in a channel's lock-free list. Subclasses decide how it resumes
 * when the channel closes. offerResult answers RESUME_TOKEN unless it is overridden.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.channels.Closed
import kotlinx.coroutines.internal.LockFreeLinkedListNode

abstract class ReceiveWaiter<E> : LockFreeLinkedListNode(), ReceiveWaiterOrClosed<E> {
    abstract fun resumeReceiveClosed(closed: Closed<*>)
    /**
     * Null by default: no callback for undelivered elements.
     */
    open fun resumeOnCancellationFun(element: E): ((Throwable) -> Unit)? = null

    override fun offerResult(): SymbolMarker = ChannelSymbols.RESUME_TOKEN

}
