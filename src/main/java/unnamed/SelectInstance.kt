/*
 * Contract for a select owner. It reports the selected and cancelled state, tries to claim
 * selection through a PrepareOp, resumes its completion with an exception and runs an AtomicDesc
 * as one operation.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.internal.LockFreeLinkedListNode as LinkedListNode

internal interface SelectInstance<in R> {
    public val isSelected: Boolean

    public fun disposeOnCompletion(disposableHandle: DisposableHandle)

    public fun trySelect(prepareOp: LinkedListNode.PrepareOp): Any?

    public val isCancelled: Boolean

    public val completion: AnyResultContinuation<R>

    public fun resumeSelectWithException(exception: Throwable)

    fun performAtomicOperation(desc: AtomicDesc): Any?
}
