package unnamed

@PublishedApi
internal class SilentCollector : ExtensionMarker<Any?> {
    /**
     * Drops every value, so collecting through it only runs the upstream for its side effects.
     */
    override suspend fun emit(value: Any?) {}
}
