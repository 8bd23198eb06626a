package unnamed

class ScheduledTask(
    @JvmField val block: Runnable,
    timeMillis: Long,
    queue: TaskQueue
) : TaskContext(timeMillis, queue) {

    /**
     * The finally block removes this task from its queue even when block throws.
     */
    override fun run() {
        try {
            block.run()
        } finally {
            queue.remove()
        }
    }

    override fun toString(): String {
        val simpleName = block.simpleName
        val hexAddress = block.hexAddress.toString()
        return "Task[$simpleName@$hexAddress, $timeMillis, $queue]"
    }
}
