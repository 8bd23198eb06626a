/*
 * Declares a ValueTask over Task with isActive set to false.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlinx.coroutines.scheduling.Task

class FalseInitTask : ValueTask<Task>(isActive = false)
