/*
 * Exposes a coroutine context that implementers share with callers.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

interface ContextHolder {
    val coroutineContext: CoroutineContext
}
