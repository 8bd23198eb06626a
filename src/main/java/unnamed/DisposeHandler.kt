@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlinx.coroutines.DisposableHandle

/**
 * Disposes the handle on completion, for any cause, including null.
 */
class DisposeHandler(private val handle: DisposableHandle) : CompletionNode() {
    override fun invoke(cause: Throwable?) {
        handle.dispose()
    }
}
