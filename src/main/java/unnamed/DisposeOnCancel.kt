/*
 * Cancellation handler that disposes the wrapped handle for any cause, including null.
 */
package unnamed

import kotlinx.coroutines.DisposableHandle

class DisposeOnCancel(val handle: DisposableHandle) : ContinuationCancelHandler() {
    override fun invoke(cause: Throwable?) { handle.dispose() }
    override fun toString() = "DisposeOnCancel[$handle]"
}
