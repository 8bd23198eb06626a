package unnamed

/**
 * Also a (Throwable) -> Unit, so an instance can be passed directly as a cancellation callback.
 */
abstract class CancelHandler : DisposableHandleParent(), Function1<Throwable, Unit> {
    abstract fun onCancellation(cause: Throwable?)
}
