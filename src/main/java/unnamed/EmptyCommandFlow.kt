package unnamed

/**
 * Declares no members, so it holds no state.
 */
class EmptyCommandFlow : CommandFlow
