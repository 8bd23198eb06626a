package unnamed

/**
 * Concrete ExtensionMarker that adds no members of its own.
 */
class ExtensionMarkerImpl : ExtensionMarker
