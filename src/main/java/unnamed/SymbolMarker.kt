package unnamed

/**
 * Symbol marker object used to denote special values such as [NO_VALUE].
 */
internal class SymbolMarker(@JvmField val name: String) {
    /**
     * Angle brackets set markers apart from real values in debug output, for example "<NO_VALUE>".
     */
    override fun toString(): String = "<$name>"
}
