/*
 * Base dispatcher whose toString reports "Dispatchers.Main" or "Dispatchers.Main.immediate" when
 * it is ThreadPools.mainDispatcher or that dispatcher's immediate. Otherwise it reports the class
 * name with a hex address. The suppression gives access to the kotlinx internals classSimpleName
 * and hexAddress.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EQUALITY_NOT_APPLICABLE")

package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress

abstract class MainDispatcher : CoroutineDispatcher() {
    abstract val immediate: MainDispatcher?

    val mainName: String?
        get() {
            val main = ThreadPools.mainDispatcher
            if (this === main) return "Dispatchers.Main"
            // If the immediate getter throws UnsupportedOperationException, the dispatcher is
            // treated as having no immediate.
            val immediate = try { main.immediate } catch (e: UnsupportedOperationException) { null }
            if (this === immediate) return "Dispatchers.Main.immediate"
            return null // not main dispatcher
        }

    override fun toString(): String = mainName ?: classSimpleName + '@' + hexAddress
}
