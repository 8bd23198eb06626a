@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.Delay
import kotlinx.coroutines.DefaultExecutor

object DispatcherHolder {

    /**
     * Every reader shares the single DefaultExecutor instance, and nothing here reassigns it.
     */
    @JvmStatic
    val dispatcher: Delay = DefaultExecutor
}
