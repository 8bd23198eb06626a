/*
 * Immutable data class that pairs a value with its integer index.
 */
package unnamed

data class IndexedValue<T>(
        public val index: Int, public val value: T
)
