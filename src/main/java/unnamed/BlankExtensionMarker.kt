package unnamed

/**
 * Has no members. It only provides an ExtensionMarker instance.
 */
internal abstract class BlankExtensionMarker<T> : ExtensionMarker<T>
