/*
 * Walks a `ShortArray` in order. Past the end, `nextShort` throws `NoSuchElementException`, and
 * `index` stays at `size`.
 */
package unnamed

import java.util.NoSuchElementException

class ShortArrayIterator(val array: ShortArray) : ShortIterator() {
    var index = 0
    override fun hasNext() = index < array.size

    override fun nextShort(): Short {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the `index++` that ran before the failed read, so repeated calls past the end
            // leave `index` at `array.size`.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
