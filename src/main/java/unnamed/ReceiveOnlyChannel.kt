package unnamed

import kotlinx.coroutines.flow.SharedFlow

/**
 * Adds no members to SharedFlow.
 */
interface ReceiveOnlyChannel<E> : SharedFlow<E>
