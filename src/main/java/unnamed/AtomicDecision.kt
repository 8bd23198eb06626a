/*
 * Exposes two named SymbolMarker instances as static fields for use as sentinels.
 */
package unnamed

object AtomicDecision {
    @JvmField
    val NO_DECISION: Any = SymbolMarker("NO_DECISION")
    @JvmField
    val RETRY_ATOMIC: Any = SymbolMarker("RETRY_ATOMIC")
}
