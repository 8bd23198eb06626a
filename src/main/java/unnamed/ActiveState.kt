/*
 * Singleton not-completed coroutine state whose string form is Active.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_INTERFACE")

package unnamed

import kotlinx.coroutines.NotCompleted

object ActiveState : NotCompleted {
    override fun toString(): String = "Active"
}
