package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Scope bound to the empty coroutine context.
 */
object EmptyScope : ContextHolder {
    /**
     * No Job or dispatcher comes with this scope.
     */
    override val coroutineContext: CoroutineContext get() = EmptyCoroutineContext
}
