/*
 * Yields `first`, `first + step` and so on, up to and including `end`, counting down when `step`
 * is negative; `pending` tracks whether `end` is still due.
 */
package unnamed

import java.util.NoSuchElementException

internal class IntProgressionIterator(first: Int, val end: Int, val step: Int) : IntIterator() {
    /**
     * The range is empty when `first` lies past `end` in the step's direction; for example, `(5,
     * 1, 1)` sets `next` to `end` and `pending` to false, so `nextInt` throws at once.
     */
    private var pending: Boolean = if (step > 0) first <= end else first >= end
    private var next: Int = if (pending) first else end

    override fun hasNext(): Boolean = pending

    override fun nextInt(): Int {
        val c = next
        if (c == end) {
            if (!pending) throw NoSuchElementException()
            pending = false
        } else {
            next += step
        }
        return c
    }
}
