package unnamed

/**
 * Something that can be loaded asynchronously and released afterwards.
 */
interface PageLoader {
    /**
     * Suspending, so loading may wait on network or disk without blocking the caller's thread.
     */
    suspend fun load()
    fun release()
}
