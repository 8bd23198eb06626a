@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Delay

internal sealed class ScheduledDispatcher : MainDispatcher(), Delay {

    /**
     * Both supertypes supply invokeOnTimeout, so the Delay one is picked
     * explicitly.
     */
    override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle =
        super<Delay>.invokeOnTimeout(timeMillis, block, context)


}
