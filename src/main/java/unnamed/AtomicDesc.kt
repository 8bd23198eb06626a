@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

internal abstract class AtomicDesc {
    /**
     * lateinit: reading it before it is assigned throws.
     */
    lateinit var atomicOp: AtomicOperation<*>

    abstract fun prepare(op: AtomicOperation<*>): Any?

    abstract fun complete(op: AtomicOperation<*>, hint: Any?)
}
