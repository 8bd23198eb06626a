/*
 * Lazily maps each element of a source sequence through transformer, and each iterator() call
 * starts a new pass over the source.
 */
package unnamed

class TransformingSequence<T, R>(val sequence: Sequence<T>, val transformer: (T) -> R) : Sequence<R> {
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        private val sourceIterator = sequence.iterator()

        override fun next() = transformer(sourceIterator.next())
        override fun hasNext() = sourceIterator.hasNext()
    }
}
