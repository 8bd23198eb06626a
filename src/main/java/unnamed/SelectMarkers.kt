@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE")

package unnamed

/**
 * Distinct sentinels compared by identity; selectClause is one instance shared by all callers.
 */
object SelectMarkers {
    @JvmStatic
    val NOT_SELECTED: Any = Symbol("NOT_SELECTED")
    @JvmStatic
    val ALREADY_SELECTED: Any = Symbol("ALREADY_SELECTED")
    @JvmStatic
    val UNDECIDED: Any = Symbol("UNDECIDED")
    @JvmStatic
    val RESUMED: Any = Symbol("RESUMED")
    @JvmStatic
    val selectClause = SelectClause()
}
