@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.Delay

object DispatcherHolder {

    /**
     * Every reader shares the single DefaultDelayExecutor instance, and nothing here reassigns it.
     */
    @JvmStatic
    val dispatcher: Delay = DefaultDelayExecutor
}
