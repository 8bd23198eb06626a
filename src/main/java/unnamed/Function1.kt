package unnamed

/**
 * A function that takes 1 argument. The signature of this function is `(P1) -> R`.
 */
public interface Function1<in P1, out R> : Function<R> {
    /** Invokes the function with the specified argument. */
    public operator fun invoke(p1: P1): R
}
