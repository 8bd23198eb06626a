package unnamed

/**
 * Creates a flow from the given suspending block.
 */
fun <T> flow(block: suspend (ExtensionMarker<T>) -> Unit): CommandFlow<T> = FlowBuilder(block)

/**
 * Creates a flow that emits the single given value.
 */
fun <T> just(value: T): CommandFlow<T> = object : CommandFlow<T> {
    // Each collect emits the value exactly once, so every collector receives its own emission.
    override suspend fun collect(collector: ExtensionMarker<T>) {
        collector.emit(value)
    }
}
