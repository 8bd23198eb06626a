package unnamed

/**
 * A reused continuation is taken only when it reports isReusable(). Otherwise a fresh mode 2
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
                1
            )
        } else delegate.reusableCancellableContinuation()?.takeIf { it.isReusable() }
            // mode 2: cancellable and reusable
            ?: CancellableContinuationImpl(
                delegate,
                2
            )
    }

    @JvmStatic
    fun CancellableContinuation<*>.disposeOnCancellation(handle: DisposableHandle) =
        invokeOnCancellation(DisposeOnCancel(handle))

    @JvmStatic
    fun CancellableContinuation<*>.removeOnCancellation(handle: DisposableHandleParent) =
        invokeOnCancellation(RemoveOnCancelHandler(handle))

}
