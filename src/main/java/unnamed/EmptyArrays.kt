/*
 * Holds one shared empty handler array so callers need not allocate one.
 */
package unnamed

object EmptyArrays {
    @JvmField
    val EMPTY_HANDLERS: Array<AnyResultContinuation<Unit>> = emptyArray()
}
