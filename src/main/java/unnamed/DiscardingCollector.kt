package unnamed

internal class DiscardingCollector : ExtensionMarker<Nothing> {
    /**
     * Typed Nothing, so emit can never receive a value.
     */
    override suspend fun emit(value: Nothing) {}
}
