@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_RECEIVER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.MODE_CANCELLABLE
import kotlinx.coroutines.MODE_CANCELLABLE_REUSABLE
import kotlinx.coroutines.internal.LockFreeLinkedListNode

/**
 * A reused continuation is taken only when its reusable state resets. Otherwise a fresh mode 2
 * instance is built, so reuse never skips that check.
 */
object ContinuationUtils {
    @JvmStatic
    fun <T> getOrCreateCancellableContinuation(delegate: Continuation<T>): CancellableContinuationImpl<T> {
        // If used outside of our dispatcher
        return if (delegate !is DispatchedContinuation<T>) {
            // mode 1: cancellable
            CancellableContinuationImpl(
                delegate,
                MODE_CANCELLABLE
            )
        } else delegate.claimReusableCancellableContinuation()?.takeIf { it.resetStateReusable() }
            // mode 2: cancellable and reusable
            ?: CancellableContinuationImpl(
                delegate,
                MODE_CANCELLABLE_REUSABLE
            )
    }

    @JvmStatic
    fun CancellableContinuation<*>.disposeOnCancellation(handle: DisposableHandle) =
        invokeOnCancellation(DisposeOnCancel(handle))

    @JvmStatic
    fun CancellableContinuation<*>.removeOnCancellation(handle: LockFreeLinkedListNode) =
        invokeOnCancellation { RemoveOnCancelHandler(handle).onCancellation(it) }

}
