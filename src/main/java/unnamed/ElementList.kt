package unnamed

abstract class ElementList<E> : FixedSizeList<E?>() {

    companion object {
        private val EMPTY_ELEMENTS = arrayOf<Any?>()
        private fun newCapacity(oldCapacity: Int, minCapacity: Int): Int {
            var newCapacity: Int = oldCapacity + (oldCapacity shr 1)
            if (newCapacity - minCapacity < 0)
                newCapacity = minCapacity
            if (newCapacity - (Int.Companion.MAX_VALUE - 8) > 0) {
                newCapacity =
                    if (minCapacity > Int.Companion.MAX_VALUE - 8)
                        Int.Companion.MAX_VALUE
                    else
                        Int.Companion.MAX_VALUE - 8
            }
            return newCapacity
        }
    }
}
