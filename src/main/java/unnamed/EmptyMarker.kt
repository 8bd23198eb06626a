package unnamed

/**
 * Marker with no members of its own; each instance differs only by identity.
 */
class EmptyMarker : Marker
