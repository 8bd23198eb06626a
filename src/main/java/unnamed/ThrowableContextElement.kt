/*
 * A coroutine context element that carries a Throwable, looked up under its companion Key.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

internal class ThrowableContextElement(
    val cause: Throwable
) : CoroutineContext.Element {

    companion object Key : CoroutineContext.Key<ThrowableContextElement>

    override val key: CoroutineContext.Key<*> = Key
}
