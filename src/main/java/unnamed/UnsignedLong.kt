/*
 * Wraps a Long whose bits are read as an unsigned value. Ordering and text go through
 * compareUnsignedLong and toUnsignedString on the raw value, and the companion exposes static
 * helpers for Java callers.
 */
package unnamed

@JvmInline
value class UnsignedLong
constructor(val value: Long): Comparable<UnsignedLong> {
    companion object {
        @JvmStatic
        fun of(v: Long) = UnsignedLong(v)


        @JvmStatic
        inline fun compare(a: Long, b: Long): Int {
            return a.compareUnsignedLong(b)
        }

        @JvmStatic
        inline fun unwrap(v: Long): Long {
            return v
        }

        @JvmStatic
        inline fun equalsImpl(a: Long, b: Any?): Boolean {
            // True only for another UnsignedLong with identical bits.
            return b is UnsignedLong && a == b.value
        }

        @JvmStatic
        inline fun hashCodeImpl(a: Long): Int {
            // Folds the high 32 bits into the low ones with xor. For example, 1L shl 32 hashes to
            // 1.
            return (a xor (a ushr 32)).toInt()
        }

        @JvmStatic
        inline fun toStringImpl(a: Long): String {
            return a.toUnsignedString()
        }
    }

    inline fun compareWith(a: Long): Int {
        return UnsignedLong.compare(this.value, a)
    }

    override fun compareTo(other: UnsignedLong): Int = compareWith(other.value)
    override fun toString(): String = toStringImpl(value)
}
