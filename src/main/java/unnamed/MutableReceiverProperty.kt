/*
 * Mutable receiver property whose setter is also a function of receiver and value.
 */
package unnamed

import kotlin.reflect.KMutableProperty

public interface MutableReceiverProperty<T, V> : DelegatedReceiverProperty<T, V>, KMutableProperty<V> {
    public interface Setter<T, V> : KMutableProperty.Setter<V>, Function2<T, V, Unit>
    public override val setter: Setter<T, V>
}
