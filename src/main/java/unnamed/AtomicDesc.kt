/*
 * An abstract two-phase step tied to an AtomicOp: subclasses implement prepare, then complete with
 * a hint.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.internal.AtomicOp

internal abstract class AtomicDesc {
    lateinit var atomicOp: AtomicOp<*>

    abstract fun prepare(op: AtomicOp<*>): Any?

    abstract fun complete(op: AtomicOp<*>, hint: Any?)
}
