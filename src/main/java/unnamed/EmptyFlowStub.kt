/*
 * A Flow that ends at once without emitting, because collect does nothing.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EmptyFlowStub : Flow<Nothing> {
    override suspend fun collect(collector: FlowCollector<Nothing>) = Unit
}
