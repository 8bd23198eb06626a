@file:Suppress("DEPRECATION_ERROR", "TYPEALIAS_EXPANSION_DEPRECATION_ERROR")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.ParentJob

/**
 * A Job that also accepts a ParentJob through attach.
 */
interface HandlerBinding : Job {
    fun attach(binding: ParentJob)
}
