package unnamed

import kotlinx.coroutines.flow.FlowCollector

// Collector that ignores every emitted value
class NoopCollector : FlowCollector<Any?> {
    /**
     * Collecting with this only runs the flow's side effects.
     */
    override suspend fun emit(value: Any?) {}
}
