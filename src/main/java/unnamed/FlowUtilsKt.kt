@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.ensureActive
import kotlinx.coroutines.flow.mapLatest

/**
 * mapLatest cancels the running collector call when a newer value arrives.
 */
suspend infix fun <T> CommandFlow<T>.collectTransformed(collector: suspend (T) -> Unit) =
    mapLatest(collector).buffer(0).collectDiscarding()

suspend fun CommandFlow<*>.collectDiscarding() = collect(Dispose)

suspend fun <T> ExtensionMarker<T>.collectIn(flow: CommandFlow<T>) {
    ensureActive()
    flow.collect(this)
}
