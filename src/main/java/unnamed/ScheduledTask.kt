@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress

class ScheduledTask(
    @JvmField val block: Runnable,
    timeMillis: Long,
    queue: TaskQueue
) : TaskContext(timeMillis, queue) {

    /**
     * The finally block reports the task done to its queue (afterTask) even when block throws.
     */
    override fun run() {
        try {
            block.run()
        } finally {
            queue.afterTask()
        }
    }

    override fun toString(): String {
        val simpleName = block.classSimpleName
        val hexAddress = block.hexAddress
        return "Task[$simpleName@$hexAddress, $timeMillis, $queue]"
    }
}
