package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

/**
 * Segment in a linked list of cells based on atomics usage only.
 */
internal abstract class PointerSegment<S : PointerSegment<S>>(
    val segmentId: Long, prev: S?, startPointers: Int
) : ConcurrentLinkedListNode<S>(prev)
{
    /**
     * Number of cleaned cells in the lower 16 bits and number of pointers
     * to this segment in the bits above them.
     */
    @Volatile
    private var cleanedAndPointers = startPointers shl POINTERS_SHIFT

    /**
     * Returns `true` if this segment is logically removed from the linked list.
     */
    override val isRemoved get() = cleanedAndPointers == segmentSize && !isTail

    /**
     * Tries to acquire the segment by incrementing its [pointers] counter.
     * Returns `false` if the segment is already logically removed and cannot
     * be used anymore.
     */
    fun tryAcquire() : Boolean {
        while (true) {
            val cur = cleanedAndPointers
            if (cur == segmentSize && !isTail) return false
            // Retry on contention; success implies cur was not a removed state.
            if (cleanedAndPointersUpdater.compareAndSet(this, cur, cur + (1 shl POINTERS_SHIFT))) return true
        }
    }

    /**
     * Increments the counter of cleaned cells.
     * If the segment becomes logically removed after that, it helps to
     * remove it from the linked list.
     */
    fun acquirePointer() {
        // Adds one to the cleaned count in the low 16 bits.
        val updated = cleanedAndPointersUpdater.incrementAndGet(this)
        if (updated == segmentSize && !isTail) helpRemove()
    }

    /**
     * Decrements the pointers counter and returns `true` if the segment
     * becomes logically removed after that.
     */
    fun releasePointer(): Boolean = cleanedAndPointersUpdater.addAndGet(this, -(1 shl POINTERS_SHIFT)).let {
        // Equal to segmentSize only when no pointers remain and every cell is cleaned, e.g. size
        // 32: one pointer plus 32 cleaned is 65568, not 32.
        it == segmentSize && !isTail
    }

    abstract val segmentSize: Int

    companion object {
        private val cleanedAndPointersUpdater = AtomicIntegerFieldUpdater.newUpdater(PointerSegment::class.java, "cleanedAndPointers")
    }
}

/**
 * The cleaned count must fit below this shift, so segmentSize stays under 65536.
 */
private const val POINTERS_SHIFT = 16
