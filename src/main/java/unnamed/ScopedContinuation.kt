/*
 * Resumes a continuation as a dispatched task while handling its thread-context elements. The task
 * context always carries UndispatchedMarker, which is added once when absent. resumeWithState
 * first restores any caller state recorded by saveThreadState, then installs the continuation's
 * thread elements, resumes it, and restores the earlier values afterwards. When elements were
 * installed and startUndispatchedContext returns a continuation, the restore runs only if
 * tryClearContext on that continuation finds saved state to clear.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.internal.NO_THREAD_ELEMENTS
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

internal class ScopedContinuation<T>(
    context: CoroutineContext,
    continuation: AnyResultContinuation<T>
) : DispatchedTask<T>(context.takeIf { it[UndispatchedMarker] == null }?.plus(UndispatchedMarker) ?: context, continuation) {

    // Together with savedValue, this holds the caller state that saveThreadState records. Null
    // means nothing is pending.
    var callerContext: CoroutineContext? = null
    var savedValue: Any? = null

    override fun resumeWithState(state: Any?) {
        callerContext?.let {
            restoreThreadContext(it, savedValue)
            callerContext = null
            savedValue = null
        }

        val result = recoverResult(state, continuation)
        val undispatchedContext = continuation.context
        val oldValue = updateThreadContext(undispatchedContext, null)
        // NO_THREAD_ELEMENTS means the context installed no thread elements, so the later restore
        // needs no scoped tracking.
        val shouldCleanUp = oldValue !== NO_THREAD_ELEMENTS

        val undispatchedContinuation = if (shouldCleanUp)
            startUndispatchedContext(continuation, undispatchedContext, oldValue)
        else
            null

        try {
            continuation.resumeWith(result)
        } finally {
            if (undispatchedContinuation == null || undispatchedContinuation.tryClearContext()) {
                restoreThreadContext(undispatchedContext, oldValue)
            }
        }
    }

    fun tryClearContext(): Boolean {
        // Returns false when no caller state is saved, which leaves the restore in resumeWithState
        // undone.
        callerContext ?: return false
        callerContext = null
        savedValue = null
        return true
    }

    fun saveThreadState(context: CoroutineContext, value: Any?) {
        callerContext = context
        savedValue = value
    }
}
