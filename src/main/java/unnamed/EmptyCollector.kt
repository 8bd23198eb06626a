package unnamed

class EmptyCollector : ExtensionMarker<Nothing> {

    /**
     * Nothing has no values, so this body can never run.
     */
    override suspend fun emit(value: Nothing) {
    }
}
