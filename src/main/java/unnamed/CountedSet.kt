/*
 * Abstract set whose size is final and always equals the count that subclasses supply.
 */
package unnamed

internal abstract class CountedSet<E> : java.util.AbstractSet<E>() {
    abstract val count: Int

    final override val size: Int get() = count
}
