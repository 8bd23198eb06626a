package unnamed

import kotlinx.coroutines.DisposableHandle

class DisposeOnCancel(val handle: DisposableHandle) : CancelHandler2() {
    /**
     * Disposes the handle whatever the cause, including a null cause.
     */
    override fun invoke(cause: Throwable?) { handle.dispose() }
    override fun toString() = "DisposeOnCancel[$handle]"
}
