package unnamed

object DispatcherHolder {

    /**
     * Every reader shares the single DefaultDelayExecutor instance, and nothing here reassigns it.
     */
    @JvmStatic
    val dispatcher: CoroutineDispatcher2 = DefaultDelayExecutor
}
