package unnamed

/**
 * Unique sentinels compared by identity, so they never equal any real value.
 */
object AtomicDecision {
    @JvmField
    val NO_DECISION: Any = Symbol("NO_DECISION")
    @JvmField
    val RETRY_ATOMIC: Any = Symbol("RETRY_ATOMIC")
}
