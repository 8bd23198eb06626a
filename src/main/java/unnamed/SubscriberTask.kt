@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlinx.coroutines.channels.Closed

abstract class SubscriberTask : DisposableHandleParent() {

    abstract fun value(): Any?

    abstract fun setTarget(target: Closed<*>)

    abstract fun start()

    abstract fun createNode(node: DisposableHandleParent.Child): SymbolMarker?

    /**
     * No-op by default. Subclasses override it only if they hold something to free.
     */
    open fun release() {}
}
