/*
 * Reads system properties once, when the object is first initialized, to decide whether debug mode
 * and stack-trace recovery are on. It also holds a shared atomic counter that starts at zero.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.internal.systemProp

internal object CoroutineDebugFlags {

    @JvmField
    val DEBUG = run {
        // An unset value or "auto" falls back to ASSERTIONS_ENABLED, which is false here. An empty
        // value or "on" enables debug mode, and any other value makes initialization fail with
        // IllegalStateException.
        when (
            val value = systemProp(DEBUG_PROPERTY_NAME)
        ) {
            null -> ASSERTIONS_ENABLED
            "", "on" -> true
            "off" -> false
            "auto" -> ASSERTIONS_ENABLED
            else -> error("System property '$DEBUG_PROPERTY_NAME' has unrecognized value '$value'")
        }
    }

    /**
     * Recovery needs DEBUG to be true and defaults to true when its own property is absent.
     */
    @JvmField
    val STACK_TRACE_RECOVERY = DEBUG && systemProp(DEBUG_PROPERTY_FOR_EXCEPTION_RECOVERY_NAME, true)

    @JvmField
    val COROUTINE_ID = AtomicLong(0)

    private const val DEBUG_PROPERTY_NAME = "kotlinx.coroutines.debug"
    private const val DEBUG_PROPERTY_FOR_EXCEPTION_RECOVERY_NAME = "kotlinx.coroutines.stacktrace.recovery"
    private const val ASSERTIONS_ENABLED = false
}
