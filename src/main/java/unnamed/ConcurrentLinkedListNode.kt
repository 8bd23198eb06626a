@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlinx.coroutines.assert

/**
 * Doubly-linked concurrent list node with remove support.
 */
@Suppress("UNCHECKED_CAST")
abstract class ConcurrentLinkedListNode<N : ConcurrentLinkedListNode<N>>(prev: N?) {
    companion object {
        @JvmField
        val NEXT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(
                ConcurrentLinkedListNode::class.java, Any::class.java, "_next")

        @JvmField
        val PREV_UPDATER = AtomicReferenceFieldUpdater.newUpdater(
                ConcurrentLinkedListNode::class.java, Any::class.java, "_prev")
    }

    @Volatile
    private var _next: Any? = null

    @Volatile
    private var _prev: Any? = prev

    /**
     * _next may hold CLOSED_NEXT, so nextOrNull is the way to get a typed node.
     */
    val next: Any? get() = _next
    val prev: N? get() = _prev as N?

    /**
     * Returns `true` when this node is removed from the list.
     */
    abstract val isRemoved: Boolean

    /*
      Finds the next non-removed node; must not be called on the tail.
    */
    val nextNode: N get() {
        assert { !isTail } // tail has no next node
        var cur: N = nextOrNull!!
        // Walks forward past removed nodes. A null next on the way throws.
        while (cur.isRemoved) cur = cur.nextOrNull!!
        return cur
    }

    /**
     * Next node, or `null` when there is none or the list is closed.
     */
    val nextOrNull: N? get() {
        val next = this.next
        if (next === CLOSED_NEXT) return null
        return next as N?
    }

    fun clearPrev() {
        // Uses lazySet, so other threads may see the cleared prev only later.
        PREV_UPDATER.lazySet(this, null)
    }

    /*
      Finds the previous non-removed node.
    */
    val prevAlive: N? get() {
        var cur: N? = prev
        // Walks back past removed nodes. A result of null means there is no live predecessor.
        while (cur != null && cur.isRemoved) cur = cur.prev
        return cur
    }

    /**
     * Property that is `true` when this node has no next node.
     */
    val isTail: Boolean get() = nextOrNull == null

    // unlinks this removed node by connecting its alive neighbours
    fun helpRemove() {
        assert { isRemoved }
        assert { !isTail } // must not be list tail
        // Each pass links the nearest live neighbours to each other. It repeats if either was
        // removed meanwhile, since the new link would then point at a dead node.
        do {
            val prevAlive: ConcurrentLinkedListNode<N>? = prevAlive
            val nextNode: ConcurrentLinkedListNode<N> = nextNode
            nextNode._prev = prevAlive // re-link next to prev
            if (prevAlive != null) prevAlive._next = nextNode
        } while (nextNode.isRemoved || prevAlive != null && prevAlive.isRemoved) // repeat while either of nodes is removed
    }

    /**
     * Succeeds only while next is null, so a tail gets exactly one successor and a closed node
     * gets none.
     */
    fun trySetNext(value: N): Boolean = NEXT_UPDATER.compareAndSet(this, null, value)
}
