/*
 * Provides unsigned comparison and unsigned formatting for Int and Long. Flipping the sign bit
 * maps unsigned order onto signed order, so -1 compares above 0.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

fun Int.compareUnsigned(other: Int): Int =
    (this xor Int.MIN_VALUE).compareTo(other xor Int.MIN_VALUE)
fun Long.compareUnsignedLong(other: Long): Int =
    (this xor Long.MIN_VALUE).compareTo(other xor Long.MIN_VALUE)
fun Long.toUnsignedString() = toUnsignedString(10)
fun Long.toUnsignedString(radix: Int): String {
    if (this >= 0) return toString(radix.checkRadix())
    // Negative values are read as unsigned: the value is halved before dividing,
    // and the remainder is corrected afterwards
    val quotient = (this ushr 1) / radix shl 1
    // For example, -1 in radix 10 gives quotient 1844674407370955160 and remainder 15. Since 15 is
    // at least 10, the output is 1844674407370955161 followed by 5.
    val remainder = this - (quotient * radix)
    return when {
        remainder >= radix -> {
            (quotient + 1).toString(radix.checkRadix()) + (remainder - radix).toString(radix.checkRadix())
        }
        else -> quotient.toString(radix.checkRadix()) + remainder.toString(radix.checkRadix())
    }
}

private fun Int.checkRadix(): Int = kotlin.text.checkRadix(this)
