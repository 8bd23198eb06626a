package unnamed

/** A byte that is compared and printed as an unsigned value (0..255). */
@JvmInline
value class UnsignedByte(private val value: Byte) : Comparable<UnsignedByte> {
    override fun compareTo(other: UnsignedByte): Int {
        // Masking with 0xff makes byte -1 compare as 255, above 127.
        return (value.toInt() and 0xff).compareTo(other.value.toInt() and 0xff)
    }

    override fun toString(): String {
        return (value.toInt() and 0xff).toString()
    }

    companion object
}
