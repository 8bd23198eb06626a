package unnamed

/**
 * A shared TaskQueue whose value is 0 and whose afterTask does nothing.
 */
internal object ZeroSentinel: TaskQueue {
    override fun afterTask() = Unit
    override val value: Int = 0
}
