/*
 * Acts as a job's list of nodes and also as its incomplete state, which is always active, so the
 * list can stand in for the state. In debug builds its text form lists the JobNode entries it
 * holds.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.DEBUG
import kotlinx.coroutines.internal.LockFreeLinkedListNode as LinkedListNode
import kotlinx.coroutines.internal.LockFreeLinkedListHead
import kotlinx.coroutines.JobNode

class ActiveListHead : LockFreeLinkedListHead(), IncompleteState {
    override fun toString(): String {
        return if (DEBUG) formatList("Active") else super.toString()
    }

    override val isActive: Boolean
        get() = true

    override val list: ActiveListHead
        get() = this

    /**
     * Produces text such as List{Active}[a, b], where a and b are each JobNode's toString. Other
     * nodes, including the head, add nothing.
     */
    fun formatList(state: String): String {
        val sb = StringBuilder()
        sb.append("List{")
        sb.append(state)
        sb.append("}[")
        var node = next as LinkedListNode
        var first = true
        // Walks the circular list back to the head, listing only JobNode entries with
        // commas between them.
        while (node != this) {
            if (node is JobNode) {
                if (first) {
                    first = false
                } else {
                    sb.append(", ")
                }
                sb.append(node)
            }
            node = node.nextNode
        }
        sb.append("]")
        return sb.toString()
    }
}
