package unnamed

internal class EmptyFlowStub : CommandFlow<Nothing> {
    /**
     * Completes immediately, so the collector never receives an element.
     */
    override suspend fun collect(collector: Processor<Nothing>) = Unit
}
