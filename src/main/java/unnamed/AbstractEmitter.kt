/*
 * Declares a sink that takes values one at a time or from an iterator; `collect` feeds a sequence
 * through `emitAll`.
 */
package unnamed

abstract class AbstractEmitter<T> {
    abstract suspend fun emit(value: T)

    abstract suspend fun emitAll(value: Iterator<T>)

    suspend fun collect(value: Sequence<T>) = emitAll(value.iterator())
}
