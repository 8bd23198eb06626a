/*
 * Walks a BooleanArray in order, and on reading past the end restores the index and throws
 * NoSuchElementException.
 */
package unnamed

import java.util.NoSuchElementException

class BooleanArrayIterator(private val array: BooleanArray) : BooleanIterator() {
    private var index = 0
    override fun hasNext() = index < array.size
    override fun nextBoolean(): Boolean {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
