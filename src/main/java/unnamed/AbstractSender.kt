package unnamed

abstract class AbstractSender<E> : DisposableHandleParent(), Channel<E> {
    abstract fun removeClosed(closed: Closed<*>)
    /**
     * Null by default: no callback for undelivered elements.
     */
    open fun onUndelivered(element: E): ((Throwable) -> Unit)? = null

    override fun poll(): SymbolMarker = ChannelSymbols.RESUME_TOKEN

}
