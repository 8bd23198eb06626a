package unnamed

import kotlin.coroutines.Continuation

interface CollectTransform<Q> {
    /**
     * Each Q value passes through transform before it reaches collector as R.
     */
    fun <R> collectTransformedImpl(
        collector: Collector<R>,
        transform: (value: Q, Continuation<R>) -> Any?
    )
}
