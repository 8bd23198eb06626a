/*
 * A scoped coroutine that, when run as a Runnable, cancels itself with a
 * TimeoutCancellationException carrying timeMillis, and adds timeMillis to its debug name.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine

internal class TimeoutCoroutine<U, in T : U>(
    @JvmField val timeMillis: Long,
    uContinuation: Continuation<U>
) : ScopeCoroutine<T>(uContinuation.context, uContinuation), Runnable {
    override fun run() {
        cancelCoroutine(TimeoutCancellationException(timeMillis, this))
    }

    override fun nameString(): String {
        return "${super.nameString()}(timeMillis=$timeMillis)"
    }
}
