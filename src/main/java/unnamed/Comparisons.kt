/*
 * Builds comparators that compare two values by a sequence of selector functions, where the first
 * selector giving a non-zero result decides, and null sorts before any non-null value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

object Comparisons {

    fun <T> compareBy(vararg selectors: (T) -> Comparable<*>?): Comparator<T> {
        // At least one selector is required, otherwise IllegalArgumentException is thrown.
        require(selectors.isNotEmpty())
        return Comparator { a: T, b: T -> compareBySelectors(a, b, selectors) }
    }

    fun <T> compareBySelectors(
        a: T,
        b: T,
        selectors: Array<out (T) -> Comparable<*>?>
    ): Int =
        @Suppress("unchecked_cast")
        compareBySelectorArray(a, b, selectors as Array<out (T) -> Comparable<Any?>>)


    fun <T> compareBySelectorArray(
        a: T,
        b: T,
        selectors: Array<out (T) -> Comparable<Any?>>
    ): Int {
        for (fn in selectors) {
            val v1 = fn(a)
            val v2 = fn(b)
            val diff = compareNullable(v1, v2)
            if (diff != 0) return diff
        }
        return 0
    }

    fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int {
        // The same reference or two nulls give 0; for example, comparing null with 5 gives -1 and
        // 5 with null gives 1.
        return if (a === b) {
            0
        } else if (a == null) {
            -1
        } else if (b == null) {
            1
        } else {
            @Suppress("unchecked")
            (a as Comparable<T>).compareTo(b)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Comparable<T>> naturalOrder(): Comparator<T> = NaturalOrderComparator as Comparator<T>


}
