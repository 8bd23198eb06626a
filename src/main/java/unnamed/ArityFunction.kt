package unnamed

/**
 * arity is the number of parameters this function accepts.
 */
public interface ArityFunction<R> : FunctionMarker<R> {
    /**
     * Returns the arity of this function.
     */
    public val arity: Int
}
