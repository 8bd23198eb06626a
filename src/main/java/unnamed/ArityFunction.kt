package unnamed

import kotlin.Function

/**
 * arity is the number of parameters this function accepts.
 */
public interface ArityFunction<R> : Function<R> {
    /**
     * Returns the arity of this function.
     */
    public val arity: Int
}
