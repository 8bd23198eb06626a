package unnamed

import kotlin.reflect.KProperty

/**
 * A delegated property with a receiver of type [T].
 */
interface DelegatedReceiverProperty<T, out V> : KProperty<V>, Function1<T, V> {
    /**
     * Returns the delegate of this property for the given receiver.
     */
    fun getDelegate(thisRef: T): Any?

    /**
     * The accessor that is used to get the value of the delegated property.
     */
    override val getter: DelegatedGetter<T, V>

    /**
     * Getter of a property with a receiver of type [T].
     */
    interface DelegatedGetter<T, out V> : KProperty.Getter<V>, Function1<T, V>
}
