@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.DisposableHandle

internal sealed class ScheduledDispatcher : MainDispatcher(), CoroutineDispatcher2 {

    /**
     * Both supertypes supply scheduleOnTimeout, so the CoroutineDispatcher2 one is picked
     * explicitly.
     */
    override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle =
        super<CoroutineDispatcher2>.invokeOnTimeout(timeMillis, block, context)


}
