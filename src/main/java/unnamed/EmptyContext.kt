package unnamed

import kotlin.coroutines.CoroutineContext

// Context element that serves as its own key.
object EmptyContext : CoroutineContext.Element, CoroutineContext.Key<EmptyContext> {

    /**
     * Returning itself as the key makes a lookup by EmptyContext find this element.
     */
    override val key: CoroutineContext.Key<*>
        get() = this
}
