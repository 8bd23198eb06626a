package unnamed

import kotlinx.coroutines.CoroutineDispatcher

object DefaultDispatcher : ExecutorDispatcherBase() {

    val ioDispatcher: CoroutineDispatcher = LimitedDispatcher(
        this,
        SystemProperties.systemProp(
            "kotlinx.coroutines.io.parallelism",
            NumberUtils.coerceAtLeast(64, SystemProperties.availableProcessors())
        ),
        "Dispatchers.IO",
        1,
    )

    override fun close() {
        throw UnsupportedOperationException("Dispatchers.Default cannot be closed")
    }

    override fun toString(): String = "Dispatchers.Default"
}
