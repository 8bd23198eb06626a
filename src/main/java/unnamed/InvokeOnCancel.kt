/*
 * Cancellation handler that forwards the cause, which may be null, to a stored lambda. toString
 * shows the lambda's class name and this handler's hex identity.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress

class InvokeOnCancel(
        @JvmField val onCancel: (Throwable?) -> Unit
) : ContinuationCancelHandler() {
    override fun invoke(cause: Throwable?) {
        onCancel.invoke(cause)
    }

    override fun toString() = "InvokeOnCancel[${onCancel.classSimpleName}@${hexAddress}]"
}
