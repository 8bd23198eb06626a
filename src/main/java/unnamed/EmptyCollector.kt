/*
 * A collector typed on `Nothing`, so no value can ever reach `emit`.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class EmptyCollector : FlowCollector<Nothing> {

    override suspend fun emit(value: Nothing) {
    }
}
