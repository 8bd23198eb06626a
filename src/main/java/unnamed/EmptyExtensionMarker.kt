package unnamed

/**
 * Declares no members, so it holds no state.
 */
class EmptyExtensionMarker : ExtensionMarker<Any>
