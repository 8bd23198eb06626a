package unnamed

internal class EmptyNothingFlow : CommandFlow<Nothing> {
    /**
     * Returns at once without calling the collector, so no values are ever emitted.
     */
    override suspend fun collect(collector: Processor<Nothing>) = Unit
}
