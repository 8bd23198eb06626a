/*
 * Abstract lock-free list node whose subclasses supply a value, react to a Closed channel, and try
 * then complete a resume; undeliveredElement does nothing unless overridden.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.channels.Closed
import kotlinx.coroutines.internal.LockFreeLinkedListNode

abstract class SendWaiter : LockFreeLinkedListNode() {

    abstract fun value(): Any?

    abstract fun resumeSendClosed(closed: Closed<*>)

    abstract fun completeResumeSend()

    abstract fun tryResumeSend(otherOp: LockFreeLinkedListNode.PrepareOp): SymbolMarker?

    open fun undeliveredElement() {}
}
