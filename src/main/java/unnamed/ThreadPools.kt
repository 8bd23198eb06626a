@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.CoroutineDispatcher

object ThreadPools {
    @JvmStatic
    val defaultDispatcher: CoroutineDispatcher = createDefaultDispatcher()
    val altDispatcher: CoroutineDispatcher = UnconfinedDispatcher
    @JvmStatic
    val ioDispatcher: CoroutineDispatcher = WorkerScheduler.ioDispatcher

    /**
     * Read through the provider on every access instead of fixed at init.
     */
    @JvmStatic
    val mainDispatcher: MainThreadDispatcher
        get() = MainDispatcherProvider.dispatcher
}
