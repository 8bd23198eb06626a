/*
 * Collector that ignores every value, for collecting a flow only for its side effects.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

@PublishedApi
internal class SilentCollector : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {}
}
