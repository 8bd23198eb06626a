package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.job

/**
 * Runs [block] in the current thread; an interruption is rethrown as a [CancellationException].
 */
fun <T> runBlocking(context: CoroutineContext, block: () -> T): T {
    try {
        val threadState = ThreadInterruptHandler(context.job)
        threadState.install()
        try {
            return block()
        } finally {
            // Runs whether block returns normally or throws.
            threadState.tryResume()
        }
    } catch (e: InterruptedException) {
        // An interrupt during setup or block becomes a CancellationException, with the original
        // kept as its cause.
        throw CancellationException("Blocking call was interrupted due to parent cancellation").initCause(e)
    }
}
