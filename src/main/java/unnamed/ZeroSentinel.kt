@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.scheduling.TASK_NON_BLOCKING

/**
 * A shared TaskQueue whose value is 0 and whose afterTask does nothing.
 */
internal object ZeroSentinel: TaskQueue {
    override fun afterTask() = Unit
    override val value: Int = TASK_NON_BLOCKING
}
