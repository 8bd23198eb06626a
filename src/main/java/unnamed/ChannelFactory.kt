/*
 * Maps a capacity and an overflow policy to a concrete kotlinx channel class, reaching internal
 * constructors through the suppressed visibility checks. Every variant receives the
 * onUndeliveredElement callback. BUFFERED uses the default capacity only under SUSPEND; with any
 * other policy it becomes a one-slot ArrayChannel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ArrayChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.LinkedListChannel
import kotlinx.coroutines.channels.RendezvousChannel

public fun <E> createChannel(
    capacity: Int = Channel.RENDEZVOUS,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    onUndeliveredElement: ((E) -> Unit)? = null
): Channel<E> =
    when (capacity) {
        // rendezvous: no buffer
        Channel.RENDEZVOUS ->
            if (onBufferOverflow == BufferOverflow.SUSPEND)
                // A zero-capacity channel has no slot to drop from, so DROP_OLDEST or DROP_LATEST
                // turns it into a one-slot ArrayChannel instead.
                RendezvousChannel(onUndeliveredElement)
            else
                ArrayChannel(1, onBufferOverflow, onUndeliveredElement)
        // conflated
        Channel.CONFLATED -> {
            // Conflation already keeps only the latest value, so any other overflow policy fails
            // with IllegalArgumentException.
            require(onBufferOverflow == BufferOverflow.SUSPEND) {
                "CONFLATED capacity cannot be used with non-default onBufferOverflow"
            }
            ConflatedChannel(onUndeliveredElement)
        }
        // unlimited; onBufferOverflow is ignored
        Channel.UNLIMITED -> LinkedListChannel(onUndeliveredElement)
        // buffered: default capacity with SUSPEND
        Channel.BUFFERED -> ArrayChannel(
            if (onBufferOverflow == BufferOverflow.SUSPEND) Channel.CHANNEL_DEFAULT_CAPACITY else 1,
            onBufferOverflow, onUndeliveredElement
        )
        else -> {
            // Capacity 1 with DROP_OLDEST behaves like conflation, so it reuses ConflatedChannel.
            // Capacity 5 with DROP_LATEST, by contrast, falls through to a five-slot ArrayChannel.
            if (capacity == 1 && onBufferOverflow == BufferOverflow.DROP_OLDEST)
                ConflatedChannel(onUndeliveredElement)
            else
                ArrayChannel(capacity, onBufferOverflow, onUndeliveredElement)
        }
    }
