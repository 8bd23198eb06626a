package unnamed

import kotlinx.coroutines.Job

/**
 * Adds no members of its own to Job.
 */
interface ChildJob : Job
