/*
 * Cancellation handler that is a node in a lock-free linked list and also a one-argument function
 * taking the cause.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.internal.LockFreeLinkedListNode

abstract class CancelHandler : LockFreeLinkedListNode(), Function1<Throwable, Unit> {
    abstract fun onCancellation(cause: Throwable?)
}
