/*
 * Gathers the coroutine dispatchers in one object: default, unconfined, IO from `WorkerScheduler`,
 * and main.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Unconfined
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.internal.MainDispatcherLoader

object ThreadPools {
    @JvmStatic
    val defaultDispatcher: CoroutineDispatcher = createDefaultDispatcher()
    val unconfinedDispatcher: CoroutineDispatcher = Unconfined
    @JvmStatic
    val ioDispatcher: CoroutineDispatcher = WorkerScheduler.ioDispatcher

    /**
     * A getter, so `MainDispatcherLoader` is consulted on each access instead of the value being
     * stored at initialization.
     */
    @JvmStatic
    val mainDispatcher: MainCoroutineDispatcher
        get() = MainDispatcherLoader.dispatcher
}
