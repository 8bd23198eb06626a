/*
 * A flow that emits no values; collect returns at once.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EmptyFlow : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) = Unit
}
