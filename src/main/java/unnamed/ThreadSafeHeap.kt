/*
 * Binary min-heap stored in an array, with each public operation synchronized on the heap. Each
 * node records its owning heap and its array index, and swap keeps both current. This lets remove
 * find a node in place without searching. The helper methods take no lock of their own; the
 * synchronized methods call them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.assert

/**
 * Thread-safe (synchronized) resizable heap-based priority queue with an ability to remove arbitrary nodes in O(log(N)).
 */
open class ThreadSafeHeap<T> where T : ThreadSafeHeapNode, T : Comparable<T> {
    @JvmField
    var queue: Array<T?>? = null

    /**
     * Volatile, so isEmpty can be read without taking the lock.
     */
    @Volatile
    var size = 0

    val isEmpty: Boolean get() = size == 0

    fun peek(): T? = synchronized(this) { firstImpl() }

    fun firstImpl(): T? = queue?.get(0)

    fun removeFirstOrNull(): T? = synchronized(this) {
        if (size > 0) removeAtImpl(0) else null
    }

    fun addLast(node: T) = synchronized(this) {
        assert { node.heap == null }
        node.heap = this
        val array = realloc()
        val j = size++
        array[j] = node
        node.index = j
        siftUpFrom(j)
    }

    fun remove(node: T): Boolean = synchronized(this) {
        // A null heap means the node was never added or has already been removed.
        if (node.heap == null) {
            false
        } else {
            val index = node.index
            assert { index >= 0 }
            removeAtImpl(index)
            true
        }
    }

    fun removeAtImpl(index: Int): T {
        assert { size > 0 }
        val array = queue!!
        size--
        if (index < size) {
            // The last element fills the hole and is then sifted in one direction. For example,
            // removing index 3 compares the moved element with its parent at (3-1)/2 = 1.
            swap(index, size)
            val j = (index - 1) / 2
            if (index > 0 && array[index]!! < array[j]!!) {
                swap(index, j)
                siftUpFrom(j)
            } else {
                siftDownFrom(index)
            }
        }
        // After the swap, the removed node sits at slot size. Clearing the node's heap and index
        // lets it be added again.
        val last = array[size]!!
        assert { last.heap === this }
        last.heap = null
        last.index = -1
        array[size] = null
        return last
    }

    fun swap(i: Int, j: Int) {
        val array = queue!!
        val ni = array[j]!!
        val nj = array[i]!!
        array[i] = ni
        array[j] = nj
        ni.index = i
        nj.index = j
    }

    tailrec fun siftUpFrom(i: Int) {
        if (i <= 0) return
        val array = queue!!
        val j = (i - 1) / 2
        // Stops when the parent is not greater, so equal keys are never swapped.
        if (array[j]!! <= array[i]!!) return
        swap(i, j)
        siftUpFrom(j)
    }

    tailrec fun siftDownFrom(i: Int) {
        var j = 2 * i + 1
        if (j >= size) return
        val array = queue!!
        // The children of i are 2i+1 and 2i+2, so i = 1 gives 3 and 4; the smaller child is
        // chosen.
        if (j + 1 < size && array[j + 1]!! < array[j]!!) j++
        if (array[i]!! <= array[j]!!) return
        swap(i, j)
        siftDownFrom(j)
    }

    /**
     * Realloc array to fit one more element
     */
    @Suppress("UNCHECKED_CAST")
    fun realloc(): Array<T?> {
        val array = queue ?: run {
            val array = arrayOfNulls<ThreadSafeHeapNode?>(4) as Array<T?>
            queue = array
            return array
        }
        // Doubles the array when it is full. For example, size 4 in an array of length 4 becomes
        // an array of length 8.
        return if (size >= array.size) {
            val new = array.copyOf(size * 2)
            queue = new
            new
        } else array
    }
}
