/*
 * A job node that attaches to its parent when constructed. It reports itself as a tail when its
 * own value and every value linked up to a tail are NodeMarkers.
 */
package unnamed

import kotlinx.coroutines.Job

internal open class NodeChain(parent: Job) : NodeBase(active = true), ChildJob {
    init { attachParent(parent) }
    /**
     * Declared after the init block, so leaf is computed once, after attachParent. Later changes
     * to the links never update isTail.
     */
    private val leaf = computeLeaf()

    private fun computeLeaf(): Boolean {
        var intrinsic = nodeValue(); if (intrinsic !is NodeMarker) return false
        var next = intrinsic.next()
        while (true) {
            if (next.isTail()) return true
            intrinsic = next.nodeValue(); if (intrinsic !is NodeMarker) return false
            next = intrinsic.next()
        }
    }

    override fun isTail(): Boolean = leaf
    override fun isLinked(): Boolean = true
}
