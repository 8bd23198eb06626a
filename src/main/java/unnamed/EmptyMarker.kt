package unnamed

/**
 * Marker with no members of its own.
 * A single shared instance, so every reference is the same object.
 */
object EmptyMarker : Marker
