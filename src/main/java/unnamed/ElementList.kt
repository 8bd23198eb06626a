package unnamed

abstract class ElementList<E> : FixedSizeList<E?>() {

    companion object {
        private val EMPTY_ELEMENTS = arrayOf<Any?>()
        private fun newCapacity(oldCapacity: Int, minCapacity: Int): Int {
            var newCapacity: Int = oldCapacity + (oldCapacity shr 1)
            if (newCapacity - minCapacity < 0)
                newCapacity = minCapacity
            if (newCapacity - (Int.MAX_VALUE - 8) > 0) {
                newCapacity =
                    if (minCapacity > Int.MAX_VALUE - 8)
                        Int.MAX_VALUE
                    else
                        Int.MAX_VALUE - 8
            }
            return newCapacity
        }
    }
}
