package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * Concrete FlowCollector that adds no members of its own.
 */
abstract class FlowCollectorImpl<T> : FlowCollector<T>
