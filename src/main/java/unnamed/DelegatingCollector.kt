package unnamed

class DelegatingCollector<T>(val delegate: ChannelSender<T>) : ExtensionMarker<T> {

    /**
     * Forwards each value to delegate.send, suspending for as long as send does.
     */
    override suspend fun emit(value: T) {
        delegate.send(value)
    }
}
