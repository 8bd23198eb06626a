package unnamed

public interface MutableReceiverProperty<T, V> : DelegatedReceiverProperty<T, V>, MutablePropertyBase {
    /**
     * The setter takes the receiver and the new value.
     */
    public interface Setter<T, V> : PropertySetter<V>, Function2<T, V, Unit>
    public override val setter: Setter<T, V>
}
