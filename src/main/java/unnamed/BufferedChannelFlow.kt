/*
 * A base class for channel-backed flows with a rendezvous channel and an empty context, so each
 * send suspends until a receiver takes the value.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.channels.Channel

internal abstract class BufferedChannelFlow<T> protected constructor() :
    ChannelFlow<T>(EmptyCoroutineContext, Channel.RENDEZVOUS, BufferOverflow.SUSPEND)
