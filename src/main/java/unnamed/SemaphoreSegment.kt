/*
 * Holds an atomic array of slots, sized by SemaphoreKt.segmentSize, as one segment in a
 * PointerSegment chain.
 */
@file:Suppress("EXPOSED_SUPER_CLASS")

package unnamed

import java.util.concurrent.atomic.AtomicReferenceArray

class SemaphoreSegment(
    id: Long,
    prev: SemaphoreSegment?,
    pointers: Int
) : PointerSegment<SemaphoreSegment>(id, prev, pointers) {

    override val segmentSize: Int get() = SemaphoreKt.segmentSize()

    /**
     * Allocated at construction, so any index given to markCancelled must be below segmentSize.
     */
    @JvmField
    val slots = AtomicReferenceArray<Any?>(segmentSize)

    fun markCancelled(i: Int) {
        slots.set(i, SemaphoreKt.cancelled())
        acquirePointer()
    }

    override fun toString(): String = "SemaphoreSegment[id=$segmentId, hashCode=${hashCode()}]"
}
