/*
 * Wraps an upstream flow in a channel-based operator, so that later buffer, context and overflow
 * settings fuse into this one wrapper. When fusion changes those settings, create builds a new
 * wrapper around the same upstream.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.ChannelFlowOperator
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.channels.Channel

class BufferedFlow<T>(
        flow: Flow<T>,
        context: CoroutineContext = EmptyCoroutineContext,
        capacity: Int = Channel.OPTIONAL_CHANNEL,
        onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlowOperator<T, T>(flow, context, capacity, onBufferOverflow) {
    override fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): ChannelFlow<T> =
            BufferedFlow(flow, context, capacity, onBufferOverflow)

    /**
     * Passes upstream elements through unchanged; any buffering happens in the base class's
     * channel.
     */
    override suspend fun flowCollect(collector: FlowCollector<T>) = flow.collect(collector)
}
