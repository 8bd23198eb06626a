package unnamed

/**
 * Has no members. It only provides an ExtensionMarker instance.
 */
internal class EmptyExtensionMarker : ExtensionMarker
