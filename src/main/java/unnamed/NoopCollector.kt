package unnamed

// Collector that ignores every emitted value
class NoopCollector : ExtensionMarker<Any?> {
    /**
     * Collecting with this only runs the flow's side effects.
     */
    override suspend fun emit(value: Any?) {}
}
