@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.scheduling.TASK_NON_BLOCKING
import kotlinx.coroutines.scheduling.TaskContext

/**
 * A shared TaskContext whose taskMode is 0 and whose afterTask does nothing.
 */
internal object NonBlockingContext: TaskContext {
    override fun afterTask() = Unit
    override val taskMode: Int = TASK_NON_BLOCKING
}
