@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.Removed

/**
 * Each marker is its own SymbolMarker object, used where a plain value cannot stand.
 */
val conditionFalse: Any = SymbolMarker("CONDITION_FALSE")
val listEmpty: Any = SymbolMarker("LIST_EMPTY")

/**
 * Returns the node held by a [Removed] marker, or [ex] itself as a node.
 */
fun unwrap(ex: Any?): LockFreeLinkedListNode? = (ex as? Removed)?.ref ?: ex as LockFreeLinkedListNode?
