package unnamed

internal class EmptyFlow2 : CommandFlow<Nothing> {
    /**
     * Returns at once without calling the collector, so no values are ever emitted.
     */
    override suspend fun collect(collector: Processor<Nothing>) = Unit
}
