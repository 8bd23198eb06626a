/*
 * Provides a shared coroutine scheduler dispatcher that refuses to close, plus an IO dispatcher
 * backed by the same scheduler with a parallelism cap.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.scheduling.SchedulerCoroutineDispatcher
import kotlinx.coroutines.scheduling.TASK_PROBABLY_BLOCKING
import kotlinx.coroutines.internal.AVAILABLE_PROCESSORS
import kotlinx.coroutines.internal.systemProp

object DefaultDispatcher : SchedulerCoroutineDispatcher() {

    /**
     * The cap is the system property if set, otherwise 64 or the processor count, whichever is
     * larger (8 cores gives 64, 128 gives 128); tasks are flagged as probably blocking.
     */
    val ioDispatcher: CoroutineDispatcher = LimitedDispatcher(
        this,
        systemProp(
            "kotlinx.coroutines.io.parallelism",
            64.coerceAtLeast(AVAILABLE_PROCESSORS)
        ),
        "Dispatchers.IO",
        TASK_PROBABLY_BLOCKING,
    )

    override fun close() {
        throw UnsupportedOperationException("Dispatchers.Default cannot be closed")
    }

    override fun toString(): String = "Dispatchers.Default"
}
