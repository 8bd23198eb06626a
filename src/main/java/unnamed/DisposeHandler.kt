/*
 * A job completion node that disposes the wrapped handle whenever the job invokes it, ignoring the
 * cause.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.JobNode

class DisposeHandler(private val handle: DisposableHandle) : JobNode() {
    override fun invoke(cause: Throwable?) {
        handle.dispose()
    }
}
