package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Creates a flow from the given suspending block.
 */
fun <T> flow(block: suspend (FlowCollector<T>) -> Unit): Flow<T> = FlowBuilder(block)

/**
 * Creates a flow that emits the single given value.
 */
fun <T> just(value: T): Flow<T> = object : Flow<T> {
    // Each collect emits the value exactly once, so every collector receives its own emission.
    override suspend fun collect(collector: FlowCollector<T>) {
        collector.emit(value)
    }
}
