package unnamed

/**
 * A property that also exposes the object it delegates to, typed as Any.
 */
interface DelegatedProperty<V> : Property<V>, Readable<V> {
    val getter: Getter<V>

    val delegate: Any

    interface Getter<V> : Property.Getter<V>, Readable<V>
}
