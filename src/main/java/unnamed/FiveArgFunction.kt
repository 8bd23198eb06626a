package unnamed

import kotlin.Function

/** A function that takes five arguments. */
fun interface FiveArgFunction<P1, P2, P3, P4, P5, R> : Function<R> {
    /**
     * Applies this function to the given arguments.
     *
     * @param p1 first argument to apply this function to
     * @param p2 second argument to apply this function to
     * @param p3 third argument to apply this function to
     * @param p4 fourth argument to apply this function to
     * @param p5 fifth argument to apply this function to
     * @return the value produced by this function
     *
     * @suppress
     */
    operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4, p5: P5): R
}
