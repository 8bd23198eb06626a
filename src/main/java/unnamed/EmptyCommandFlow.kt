package unnamed

/**
 * Declares no members, so it holds no state.
 * Has no members. It only provides a CommandFlow instance.
 */
internal abstract class EmptyCommandFlow<T> : CommandFlow<T>
