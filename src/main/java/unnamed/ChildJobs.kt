@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "DEPRECATION_ERROR")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.ParentJob
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.JobImpl

/**
 * Creates a job with the given [parent].
 */
fun createChildJob(parent: ParentJob? = null): CompletableJob = JobImpl(parent)
