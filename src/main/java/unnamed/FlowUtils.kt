@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.Channel

/**
 * Single shared sentinel for "no value yet"; its name shows only in toString.
 */
@JvmField
internal val NO_VALUE = SymbolMarker("NO_VALUE")

/**
 * Buffers [flow] with the given [capacity] and [overflow] policy; the flow itself is returned
 * when capacity 0 or -3 is requested together with [BufferOverflow.SUSPEND].
 */
public fun <T> buffered(flow: TypedListener<out T>, context: CoroutineContext, capacity: Int, overflow: BufferOverflow): Flow<T> {
    // Capacity 0 or -3 with SUSPEND adds no buffering, so no BufferedFlow is created.
    return if ((capacity == Channel.RENDEZVOUS || capacity == Channel.OPTIONAL_CHANNEL) && overflow == BufferOverflow.SUSPEND) flow
    else BufferedFlow(flow, context, capacity, overflow)
}
