package unnamed

/**
 * No members of its own; everything comes from CommandFlow<Long>.
 */
class LongValueHolder : CommandFlow<Long>
