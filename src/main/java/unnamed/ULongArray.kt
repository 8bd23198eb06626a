/*
 * Provides an iterator over a LongArray that yields each element reinterpreted as an unsigned
 * ULong, so -1L becomes 18446744073709551615, and throws NoSuchElementException carrying the index
 * once past the end.
 */
package unnamed

import java.util.NoSuchElementException

abstract class ULongArray : Collection<ULong> {
    companion object {
        @JvmStatic
        fun iterator(array: LongArray): Iterator<ULong> = ULongArrayIterator(array)
    }

    class ULongArrayIterator(private val array: LongArray) : ULongIterator() {
        private var index: Int = 0
        override fun hasNext(): Boolean = index < array.size

        override fun nextULong(): ULong {
            if (index < array.size) {

                return array[index++].toULong()
            } else {

                throw NoSuchElementException(index.toString())
            }
        }
    }

}
