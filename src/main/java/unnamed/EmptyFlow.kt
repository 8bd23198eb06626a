package unnamed

/**
 * Completes at once without emitting, so collectors receive nothing.
 */
class EmptyFlow : CommandFlow<Any?> {
    override suspend fun collect(collector: ExtensionMarker<Any?>) = Unit
}
