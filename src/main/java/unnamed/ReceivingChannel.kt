/*
 * A `ChannelSender` that also exposes a `ReceiveChannel` from which the values can be read.
 */
package unnamed

import kotlinx.coroutines.channels.ReceiveChannel

interface ReceivingChannel<T> : ChannelSender<T> {
    val channel: ReceiveChannel<T>
}
