package unnamed

import kotlin.coroutines.CoroutineContext

// Context element that serves as its own key.
object UndispatchedMarker : CoroutineContext.Element, CoroutineContext.Key<UndispatchedMarker> {

    /**
     * Returning itself as the key makes a lookup by UndispatchedMarker find this element.
     */
    override val key: CoroutineContext.Key<*>
        get() = this
}
