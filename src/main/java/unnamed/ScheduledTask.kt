/*
 * Wraps a plain Runnable as a coroutine scheduler Task that carries a time and a task context.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress
import kotlinx.coroutines.scheduling.Task
import kotlinx.coroutines.scheduling.TaskContext

class ScheduledTask(
    @JvmField val block: Runnable,
    timeMillis: Long,
    taskContext: TaskContext
) : Task(timeMillis, taskContext) {

    /**
     * The finally block reports the task done to its task context (afterTask) even when block throws.
     */
    override fun run() {
        try {
            block.run()
        } finally {
            taskContext.afterTask()
        }
    }

    /**
     * Produces text such as Task[Foo@1a2b, 5000, ctx]: the block's class name and hex address,
     * then submissionTime, which the Task constructor takes from timeMillis, then the task
     * context.
     */
    override fun toString(): String {
        val simpleName = block.classSimpleName
        val hexAddress = block.hexAddress
        return "Task[$simpleName@$hexAddress, $submissionTime, $taskContext]"
    }
}
