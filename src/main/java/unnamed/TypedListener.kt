package unnamed

/**
 * Adds no members to CommandFlow; it only gives that flow a distinct internal type.
 */
internal interface TypedListener<T> : CommandFlow<T> {
}
