/*
 * Read-only list base in which subclasses provide count() and getItem(index), size always comes
 * from count(), and removeAt always throws.
 */
package unnamed

import java.util.AbstractList
import kotlin.jvm.internal.markers.KMappedMarker

abstract class FixedSizeList<E> : AbstractList<E>(), List<E>, KMappedMarker {
    public abstract fun getItem(index: Int): E
    public abstract fun count(): Int
    public final override val size: Int get() = count()
    public final override fun removeAt(index: Int): E { throw UnsupportedOperationException("Operation is not supported for read-only collection") }
}
