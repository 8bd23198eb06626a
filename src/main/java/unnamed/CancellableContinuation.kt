/*
 * Declares a continuation on top of AnyResultContinuation that can be resumed with a value, with
 * an exception or through a dispatcher, or cancelled with a cause. It can also carry handlers that
 * run on cancellation.
 */
package unnamed

import kotlinx.coroutines.CoroutineDispatcher

internal interface CancellableContinuation<in T> : AnyResultContinuation<T> {

    /**
     * The onCancellation callback is nullable, so a resume may carry no cancellation action.
     */
    fun resume(value: T, onCancellation: ((Throwable) -> Unit)?)

    fun tryResume(
        value: T,
        idempotent: Any? = null,
    ): Any?

    fun tryResumeWithCancel(
        value: T,
        idempotent: Any?,
        onCancellation: ((Throwable) -> Unit)?,
    ): Any?

    fun completeResume(token: Any)

    fun dispatchResume(dispatcher: CoroutineDispatcher, value: T)

    fun invokeOnCancellation(handler: (Throwable?) -> Unit)

    fun tryResumeWithException(exception: Throwable): Any?

    fun cancel(cause: Throwable?): Boolean
}
