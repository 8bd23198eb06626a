package unnamed

/**
 * No members of its own; everything comes from CommandFlow<Long>.
 */
abstract class LongValueHolder : CommandFlow<Long>
