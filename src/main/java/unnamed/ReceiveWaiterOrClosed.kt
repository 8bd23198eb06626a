@file:Suppress("EXPOSED_FUNCTION_RETURN_TYPE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.internal.LockFreeLinkedListNode

interface Channel<E> {
    fun poll(): Any?

    fun offer(element: E)

    fun tryOffer(element: E, reason: LockFreeLinkedListNode.PrepareOp): SymbolMarker?
}
