@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlinx.coroutines.channels.Closed

abstract class AbstractSender<E> : DisposableHandleParent(), Channel<E> {
    abstract fun removeClosed(closed: Closed<*>)
    /**
     * Null by default: no callback for undelivered elements.
     */
    open fun onUndelivered(element: E): ((Throwable) -> Unit)? = null

    override fun poll(): SymbolMarker = ChannelSymbols.RESUME_TOKEN

}
