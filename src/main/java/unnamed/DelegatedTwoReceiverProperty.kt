/*
 * Describes a property read through two receivers, callable as a function, with access to its
 * delegate.
 */
package unnamed

import kotlin.reflect.KProperty

interface DelegatedTwoReceiverProperty<D, in E, out V> : KProperty<V>, (D, E) -> V {
    fun getDelegate(receiver1: D, receiver2: E): Any?

    override val getter: Getter<D, E, V>

    interface Getter<D, in E, out V> : KProperty.Getter<V>, (D, E) -> V
}
