package unnamed

import kotlin.coroutines.CoroutineContext

internal sealed class ScheduledDispatcher : MainDispatcher(), CoroutineDispatcher2 {

    /**
     * Both supertypes supply scheduleOnTimeout, so the CoroutineDispatcher2 one is picked
     * explicitly.
     */
    override fun scheduleOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle =
        super<CoroutineDispatcher2>.scheduleOnTimeout(timeMillis, block, context)


}
