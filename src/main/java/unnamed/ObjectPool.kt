package unnamed

import kotlin.coroutines.Continuation

/**
 * Pool of slots; the slot array doubles when all slots are acquired.
 * Slots are taken with [acquire] and given back with [release].
 */
abstract class ObjectPool<S : PoolSlot<*>> {
    var slots: Array<S?>? = null
        private set
    var size = 0 // number of acquired slots
        private set
    private var nextIndex = 0
    private var countFlow: CountState<Int>? = null

    /**
     * Counter of acquired slots, created on first use.
     */
    fun getAcquiredCount(): ReceiveOnlyChannel<Int> {
        val flow: CountState<Int>
        synchronized(this) {
            // Created lazily under the lock and seeded with the current size, so it includes
            // earlier acquisitions.
            flow = countFlow ?: CountFlows.create(size).also { countFlow = it }
        }
        return flow
    }

    fun acquire(): S {
        val allocated: S
        val countFlow: CountState<Int>?
        synchronized(this) {
            var slots = slots
            if (slots == null) {
                // The first acquire allocates two slots.
                slots = newArray(2)
                this.slots = slots
            } else if (size >= slots.size) {
                // Doubles only when all slots are taken, e.g. 2, 4, 8; copyOf keeps existing slots
                // at their indexes.
                val slots2 = slots.copyOf(slots.size * 2)
                this.slots = slots2
                slots = slots2
            }
            var index = nextIndex
            var slot: S
            // The scan starts at nextIndex and wraps around; size is below slots.size here, so not
            // every slot is counted as taken.
            do {
                slot = slots[index] ?: createSlot().also { slots[index] = it }
                index++
                if (index >= slots.size) {
                    index = 0
                }
            } while (!slot.tryAcquire(this))
            allocated = slot
            nextIndex = index
            size++
            countFlow = this.countFlow
        }
        // The counter is updated outside the lock.
        if (countFlow != null) {
            CountFlows.add(countFlow, 1)
        }
        return allocated
    }

    fun release(token: S) {
        val countFlow: CountState<Int>?
        val waiters: Array<Continuation<Unit>?>
        synchronized(this) {
            size--
            countFlow = this.countFlow
            if (size == 0) {
                // Once the pool is empty, the next scan starts at index 0 again.
                nextIndex = 0
            }
            waiters = token.takeWaiters(this)
        }
        // Waiters are resumed outside the lock, so their code never runs while it is held.
        for (p in waiters) {
            p?.resumeWith(Result.success(Unit))
        }
        if (countFlow != null) {
            CountFlows.add(countFlow, -1)
        }
    }

    /**
     * Returns the array to use for slots.
     */
    abstract fun newArray(size: Int): Array<S?>

    /**
     * Returns a new slot.
     */
    abstract fun createSlot(): S
}
