package unnamed

/**
 * Declares no members, so it holds no state.
 * Has no members. It only provides an ExtensionMarker instance.
 */
internal abstract class EmptyExtensionMarker : ExtensionMarker<Any>
