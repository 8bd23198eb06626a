package unnamed

/**
 * Declares no members of its own.
 */
abstract class NoOpMarker<T> : ExtensionMarker<T>
