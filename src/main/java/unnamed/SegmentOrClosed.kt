package unnamed

/**
 * Holds either a segment or the [ClosedMarker].
 */
@JvmInline
internal value class SegmentOrClosed<S : PointerSegment<S>>(private val value: Any?) {
    /**
     * Checks if the held value is [ClosedMarker].
     */
    val isClosed: Boolean get() = value === ClosedMarker

    /**
     * Returns the held segment; fails when the value is [ClosedMarker].
     */
    @Suppress("UNCHECKED_CAST")
    fun requireSegment(): S =
        if (value === ClosedMarker) error("Does not contain segment") else value as S
}
