/*
 * Calls Throwable.addSuppressed through reflection, so the call has an effect only where the
 * runtime provides it, and also supplies a Random. The nested SuppressedMethods object scans
 * Throwable's public methods once, on first use, and caches the matches that addSuppressed then
 * invokes. If no match is found, the call does nothing. The file-level suppression lets the code
 * reference the internal FallbackThreadLocalRandom.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.lang.reflect.Method

import kotlin.random.Random
import kotlin.random.FallbackThreadLocalRandom

open class SuppressionHelper {
    /**
     * Adds [exception] as a suppressed exception of [cause], if the runtime offers `addSuppressed`.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createRandom(): Random {
        return FallbackThreadLocalRandom()
    }

    object SuppressedMethods {
        @JvmField
        val addSuppressedMethod: Method?
        @JvmField
        val getSuppressedMethod: Method?

        init {
            val methods: Array<Method> = Throwable::class.java.methods
            var addSuppressedMethod: Method? = null

            for (element in methods) {
                if (element.name == "addSuppressed" && element.parameterTypes.single() == Throwable::class.java) {
                    addSuppressedMethod = element
                    break
                }
            }

            this.addSuppressedMethod = addSuppressedMethod
            getSuppressedMethod = methods.firstOrNull { it.name == "getSuppressed" }
        }
    }
}
