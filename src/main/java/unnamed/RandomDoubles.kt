/*
 * Joins highBits above 27 low bits and scales the result by 2^-53.
 */
package unnamed

fun bitsToDouble(highBits: Int, lowBits: Int): Double {
    return ((highBits.toLong() shl 27) + lowBits) * (1.0 / (1L shl 53).toDouble())
}
