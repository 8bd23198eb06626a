@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

object DispatcherHolder {

    /**
     * Every reader shares the single DefaultDelayExecutor instance, and nothing here reassigns it.
     */
    @JvmStatic
    val dispatcher: CoroutineDispatcher2 = DefaultDelayExecutor
}
