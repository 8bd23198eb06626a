package unnamed

/**
 * A single shared instance, so every reference is the same object.
 */
object EmptyMarker
