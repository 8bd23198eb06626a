/*
 * Walks a char array from first to last element, returning one char per call.
 */
package unnamed

import java.util.NoSuchElementException

class CharArrayIterator(private val array: CharArray) : CharIterator() {
    private var index = 0
    override fun hasNext(): Boolean = index < array.size
    override fun nextChar() = try {
        array[index++]
    } catch (e: ArrayIndexOutOfBoundsException) {
        // index++ has already moved past the end before the access failed, so stepping back keeps
        // index at size and hasNext stays false.
        index--
        throw NoSuchElementException(e.message)
    }
}
