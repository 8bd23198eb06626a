/*
 * Collector typed Nothing, so emit can never actually be called.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal class DiscardingCollector : FlowCollector<Nothing> {
    override suspend fun emit(value: Nothing) {}
}
