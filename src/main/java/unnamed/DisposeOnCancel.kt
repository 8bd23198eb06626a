package unnamed

class DisposeOnCancel(val handle: DisposableHandle) : CancelHandler() {
    /**
     * Disposes the handle whatever the cause, including a null cause.
     */
    override fun invoke(cause: Throwable?) { handle.dispose() }
    override fun toString() = "DisposeOnCancel[$handle]"
}
