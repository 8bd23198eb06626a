package unnamed

/**
 * A sequence that returns the values from the underlying [sequence] except
 * for the first [count] values.
 *
 * @param count The number of elements to drop; must not be negative.
 */
class DropSequence<T>(
    private val sequence: Sequence<T>,
    private val count: Int
) : Sequence<T>, DropSequenceBase<T> {
    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    override fun drop(n: Int): Sequence<T> {
        // Consecutive drops are merged into one count. If the sum overflows Int it turns negative,
        // and this drop is nested instead.
        val count = count + n
        return if (count < 0) {
            DropSequence(this, n)
        } else {
            DropSequence(sequence, count)
        }
    }

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = sequence.iterator()
        // Elements are skipped lazily on the first hasNext or next. Once left reaches zero, skip
        // does nothing.
        var left = count

        // Skips the dropped elements before the first element is read
        fun skip() {
            while (left > 0 && iterator.hasNext()) {
                iterator.next()
                left--
            }
        }

        override fun hasNext(): Boolean {
            skip()
            return iterator.hasNext()
        }

        override fun next(): T {
            skip()
            return iterator.next()
        }
    }
}
