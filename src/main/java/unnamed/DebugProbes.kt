@file:Suppress("UNUSED_PARAMETER")

package unnamed

import kotlin.coroutines.Continuation

internal fun <T> probeCoroutineCreated(completion: Continuation<T>): Continuation<T> = completion

internal fun probeCoroutineResumed(frame: Continuation<*>) {}

internal fun probeCoroutineSuspended(frame: Continuation<*>) {}
