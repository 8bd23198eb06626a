/*
 * Declares a single reset operation on a type generic over IT and SL.
 */
package unnamed

public interface ResettableSlot<IT, SL> {
    public fun reset()
}
