/*
 * Wraps flow collectors for a coroutine context and runs suspending blocks with that context's
 * thread-local state installed. Both runInContext and wrapCollector avoid dispatching.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.internal.UndispatchedContextCollector
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.threadContextElements
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.NopCollector

internal fun <T> withCollectorContext(
    collector: FlowCollector<T>,
    context: CoroutineContext
): FlowCollector<T> {
    return wrapCollector(collector, context)
}

// Starts the block without dispatching, with the thread state of the given context installed
internal suspend fun <T, V> runInContext(
    context: CoroutineContext, value: V, oldState: Any? = threadContextElements(context),
    block: suspend (V) -> T
): T = suspendCoroutineUninterceptedOrReturn { continuation ->
    val newState = updateThreadContext(context, oldState)
    // The finally restores the previous thread state even when the block throws or returns a
    // suspension marker.
    try {
        block.startCoroutineUninterceptedOrReturn(value, ContextContinuation(continuation, context))
    } finally {
        restoreThreadContext(context, newState)
    }
}

/**
 * DelegatingCollector and NopCollector instances are returned as they are; every other collector
 * is wrapped, so already-handled collectors are not wrapped twice.
 */
internal fun <T> wrapCollector(collector: FlowCollector<T>, context: CoroutineContext): FlowCollector<T> {
    return when {
        collector is DelegatingCollector<*> -> collector
        collector is NopCollector -> collector
        else -> UndispatchedContextCollector(collector, context)
    }
}
