package unnamed

/**
 * Abstract base for cancel handlers; subclasses supply invoke(cause).
 */
abstract class CancelHandler2 : mu0(), ax0
