@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.StartedLazily
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StartedEagerly
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.Flow

/**
 * [SharingStrategy] provides the [SharingCommand] flow that starts and stops sharing
 * depending on the number of subscribers.
 */
public interface SharingStrategy {
    /**
     * Turns changes in the subscriber count into start and stop commands for the shared upstream.
     */
    fun command(subscriptionCount: StateFlow<Int>): Flow<SharingCommand>

    companion object {
        val Eagerly: SharingStarted = StartedEagerly()

        val Lazily: SharingStarted = StartedLazily()
    }
}
