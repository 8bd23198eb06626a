package unnamed

/**
 * Reverses elements in the list in-place.
 */
public fun <T> MutableList<T>.reverse() {
    // Changes the receiver itself. An empty or one-element list is left unchanged.
    java.util.Collections.reverse(this)
}
