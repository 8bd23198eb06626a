/*
 * A flow collector that passes each emitted value to the delegate's `send`.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class DelegatingCollector<T>(val delegate: ChannelSender<T>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        delegate.send(value)
    }
}
