/*
 * A flow that runs `block` against each collector; `AbstractFlow` checks that emissions stay in
 * the collector's context.
 */
package unnamed

import kotlinx.coroutines.flow.AbstractFlow
import kotlinx.coroutines.flow.FlowCollector

class FlowBuilder<T>(val block: suspend FlowCollector<T>.() -> Unit) : AbstractFlow<T>() {

    override suspend fun collectSafely(collector: FlowCollector<T>) {
        block(collector)
    }
}
