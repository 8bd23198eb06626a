/*
 * Declares a collection step that passes Q values, along with a Continuation, through transform
 * into a FlowCollector of R.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.FlowCollector

interface CollectTransform<Q> {
    fun <R> collectTransformedImpl(
        collector: FlowCollector<R>,
        transform: (value: Q, Continuation<R>) -> Any?
    )
}
