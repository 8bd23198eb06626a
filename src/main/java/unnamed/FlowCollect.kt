/*
 * Flow collection helpers: collectTransformed runs the collector on the latest value only, and
 * collectDiscarding runs a flow just for its effects.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.ensureActive
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.NopCollector

/**
 * mapLatest cancels the running collector call when a newer value arrives.
 */
suspend infix fun <T> Flow<T>.collectTransformed(collector: suspend (T) -> Unit) =
    mapLatest(collector).buffer(0).collectDiscarding()

suspend fun Flow<*>.collectDiscarding() = collect(NopCollector)

suspend fun <T> FlowCollector<T>.collectIn(flow: Flow<T>) {
    // Throws at once if the caller's coroutine is cancelled, before the flow starts.
    ensureActive()
    flow.collect(this)
}
