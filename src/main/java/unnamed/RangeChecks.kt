/*
 * Throws IndexOutOfBoundsException when toIndex exceeds size; an exclusive end equal to size
 * passes.
 */
package unnamed

object RangeChecks {

    @JvmStatic
    fun checkToIndex(toIndex: Int, size: Int) {
        if (toIndex > size) throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }

}
