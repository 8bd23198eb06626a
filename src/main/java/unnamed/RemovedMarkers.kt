/*
 * Holds one shared SymbolMarker labelled REMOVE_PREPARED.
 */
package unnamed

internal object RemovedMarkers {
    val removedMarker: Any = SymbolMarker("REMOVE_PREPARED")
}
