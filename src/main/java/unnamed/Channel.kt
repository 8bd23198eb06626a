@file:Suppress("EXPOSED_FUNCTION_RETURN_TYPE")

package unnamed

interface Channel<E> {
    fun poll(): Any?

    fun offer(element: E)

    fun tryOffer(element: E, reason: DisposableHandleParent.Operation): SymbolMarker?
}
