/*
 * Base for cancellation callbacks: a cancel handler that also counts as a not-yet-completed state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_SUPER_INTERFACE")

package unnamed

import kotlinx.coroutines.CancelHandlerBase
import kotlinx.coroutines.NotCompleted

abstract class ContinuationCancelHandler : CancelHandlerBase(), NotCompleted
