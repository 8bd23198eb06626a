/*
 * Static sentinel markers for the select states not selected, already selected, undecided and
 * resumed, plus one shared SeqNumber held in selectClause.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE")

package unnamed

import kotlinx.coroutines.selects.SeqNumber

object SelectMarkers {
    @JvmStatic
    val NOT_SELECTED: Any = SymbolMarker("NOT_SELECTED")
    @JvmStatic
    val ALREADY_SELECTED: Any = SymbolMarker("ALREADY_SELECTED")
    @JvmStatic
    val UNDECIDED: Any = SymbolMarker("UNDECIDED")
    @JvmStatic
    val RESUMED: Any = SymbolMarker("RESUMED")
    @JvmStatic
    val selectClause = SeqNumber()
}
