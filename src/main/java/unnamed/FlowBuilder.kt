package unnamed

import kotlinx.coroutines.flow.AbstractFlow

class FlowBuilder<T>(val block: suspend ExtensionMarker<T>.() -> Unit) : AbstractFlow<T>() {

    /**
     * The block runs again on every collection, with the collector as receiver.
     */
    override suspend fun collectSafely(collector: ExtensionMarker<T>) {
        block(collector)
    }
}
