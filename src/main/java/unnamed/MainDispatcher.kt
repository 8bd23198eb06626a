package unnamed

import kotlinx.coroutines.CoroutineDispatcher

abstract class MainDispatcher : CoroutineDispatcher() {
    abstract val immediate: MainDispatcher?

    val mainName: String?
        get() {
            val main = ThreadPools.sharedScope
            if (this === main) return "Dispatchers.Main"
            // A main dispatcher without immediate support throws here; that case counts as no
            // match.
            val immediate = try { main.immediate } catch (e: UnsupportedOperationException) { null }
            if (this === immediate) return "Dispatchers.Main.immediate"
            return null // not main dispatcher
        }

    /**
     * Falls back to class name and hex address when this is neither main dispatcher.
     */
    override fun toString(): String = mainName ?: DebugStrings.classSimpleName(this) + '@' + DebugStrings.hexAddress(this)
}
