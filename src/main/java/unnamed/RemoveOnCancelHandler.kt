/*
 * Cancellation handler that removes its list node on cancellation, whatever the cause. invoke and
 * onCancellation do the same thing.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.internal.LockFreeLinkedListNode

class RemoveOnCancelHandler(
    @JvmField val job: LockFreeLinkedListNode
) : CancelHandler() {
    override fun onCancellation(cause: Throwable?) {
        job.remove()
    }

    public override fun invoke(cause: Throwable) = onCancellation(cause)

    override fun toString() = "RemoveOnCancel[$job]"
}
