package unnamed

/**
 * Combines SequenceSource and SequenceOps and adds no members of its own.
 */
interface SequenceMarker<T> : SequenceSource, SequenceOps
