/*
 * Copies a collection into an array, sizing it from size but letting the iterator decide the real
 * length. If the collection yields fewer elements, the result is trimmed. If it yields more, the
 * array grows by about half each time. The second version fills the caller's array when it is
 * large enough, and otherwise allocates one with the same component type.
 */
@file:JvmName("CollectionToArray")

package unnamed

import java.lang.reflect.Array as ReflectArray
import java.util.Arrays

@JvmField
val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)

fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        return EMPTY_ARRAY
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        return EMPTY_ARRAY
    }
    var result = arrayOfNulls<Any>(size)
    var index = 0
    while (true) {
        val count = index + 1
        result[index] = iterator.next()
        if (count >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // The collection yielded more elements than its size reported: grow by about half
            var newSize = (count * 3 + 1) ushr 1
            // For count 10, newSize is 31 ushr 1 = 15. Only when the product wraps far enough does
            // newSize fall to count or below. It is then capped at 2147483645, and an array
            // already at that length cannot grow.
            if (newSize <= count) {
                if (count >= 2147483645) {
                    throw OutOfMemoryError()
                }
                newSize = 2147483645
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!iterator.hasNext()) {
            // With a reported size of 5 and only 3 elements, this returns a copy of length 3.
            return Arrays.copyOf(result, count)
        }
        index = count
    }
}

fun toArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        // Setting index 0 to null makes the array read as empty up to its first null.
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    var result = if (size <= array.size) {
        array
    } else {
        ReflectArray.newInstance(array.javaClass.componentType, size) as Array<Any?>
    }
    var index = 0
    while (true) {
        val count = index + 1
        result[index] = iterator.next()
        if (count >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // The collection yielded more elements than its size reported: grow by about half
            var newSize = (count * 3 + 1) ushr 1
            if (newSize <= count) {
                if (count >= 2147483645) {
                    throw OutOfMemoryError()
                }
                newSize = 2147483645
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!iterator.hasNext()) {
            // When the caller's array is only partly filled, the slot after the last element is
            // nulled to mark the end, and later slots keep their old contents.
            if (result === array) {
                array[count] = null
                return array
            }
            return Arrays.copyOf(result, count)
        }
        index = count
    }
}
