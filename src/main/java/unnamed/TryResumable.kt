/*
 * Job that reports, as a Boolean, whether resuming it with a token or an exception succeeded.
 */
package unnamed

import kotlinx.coroutines.Job

internal interface TryResumable<T> : Job {

    fun tryResumeWithException(exception: Throwable): Boolean
    fun tryResume(token: T): Boolean
}
