package unnamed

/**
 * Disposes the handle on completion, for any cause, including null.
 */
class DisposeHandler(private val handle: DisposableHandle) : CompletionNode() {
    override fun invoke(cause: Throwable?) {
        handle.dispose()
    }
}
