package unnamed

/**
 * Has no members. It only provides a CommandFlow instance.
 */
internal class EmptyCommandFlow : CommandFlow
