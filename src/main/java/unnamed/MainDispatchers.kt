/*
 * Builds the Main coroutine dispatcher through a factory. When the factory throws, the failure is
 * turned into a MissingMainCoroutineDispatcher that holds the cause and the factory's hint, so the
 * error is not propagated at creation time.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.internal.MainDispatcherFactory
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.internal.MissingMainCoroutineDispatcher

object MainDispatchers {
    private val assertionsEnabled = true

    @JvmStatic
    fun missingDispatcher(cause: Throwable? = null, hint: String? = null): MissingMainCoroutineDispatcher {
        // assertionsEnabled is the constant true, so this returns a placeholder dispatcher that
        // holds the cause and hint rather than throwing.
        if (assertionsEnabled) {
            return MissingMainCoroutineDispatcher(cause, hint)

        }
        // Rethrows the cause, or reports the missing module when there is none
        if (cause == null) {
            throwMissingMainDispatcher()
        }
        throw cause
    }

    /**
     * Always throws an IllegalStateException naming the module to add. The Nothing return type
     * lets callers use it where a value is expected.
     */
    @JvmStatic
    fun throwMissingMainDispatcher(): Nothing {
        throw IllegalStateException(
            "Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' " +
                    "and ensure it has the same version as 'kotlinx-coroutines-core'"
        )

    }

    /**
     * Any Throwable from the factory, Errors included, becomes a MissingMainCoroutineDispatcher that
     * carries the factory's hint.
     */
    @JvmStatic
    fun createMainDispatcher(factory: MainDispatcherFactory, factories: List<MainDispatcherFactory>): MainCoroutineDispatcher =
        try {
            factory.createDispatcher(factories)
        } catch (e: Throwable) {
            missingDispatcher(e, factory.hintOnError())
        }
}
