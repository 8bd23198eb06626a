package unnamed

/**
 * Base interface of the function types; `R` is the result type.
 */
public interface Function<out R>
