/*
 * Wraps an Int as an unsigned 32-bit value that compares and prints without a sign.
 */
package unnamed

@JvmInline
value class UnsignedInt(private val data: Int) : Comparable<UnsignedInt> {

    override fun compareTo(other: UnsignedInt): Int = data.compareUnsigned(other.data)

    /**
     * Masks the value to its low 32 bits, so -1 prints as 4294967295.
     */
    override fun toString(): String = "${data.toLong() and 0xffffffffL}"

    companion object

}
