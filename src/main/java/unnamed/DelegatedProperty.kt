/*
 * A property that is also callable, with a callable getter and a delegate.
 */
package unnamed

import kotlin.reflect.KProperty

interface DelegatedProperty<V> : KProperty<V>, () -> V {
    override val getter: Getter<V>

    val delegate: Any

    interface Getter<V> : KProperty.Getter<V>, () -> V
}
