/*
 * Iterates an IntArray by index. A nextInt past the end undoes the increment and throws
 * NoSuchElementException.
 */
package unnamed

import java.util.NoSuchElementException

class IntArrayIterator(private val array: IntArray) : IntIterator() {

    private var index = 0

    override fun hasNext() = index < array.size

    override fun nextInt(): Int {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
