package unnamed

/**
 * Concrete ExtensionMarker that adds no members of its own.
 */
abstract class ExtensionMarkerImpl<T> : ExtensionMarker<T>
