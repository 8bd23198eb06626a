/*
 * Routes uncaught coroutine exceptions. Handlers found through ServiceLoader are loaded once, when
 * the file is initialised, and each one gets the exception. A failing handler's error is reported
 * together with the original, and the current thread's uncaught exception handler then receives
 * the original exception.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import java.util.ServiceLoader
import kotlinx.coroutines.handlerException

private val exceptionHandlers: List<CoroutineExceptionHandler> =
    ServiceLoader.load(CoroutineExceptionHandler::class.java, CoroutineExceptionHandler::class.java.classLoader).asSequence().toList()

// Passes the exception to every registered handler, then to the thread's uncaught exception handler
fun handleUncaught(context: CoroutineContext, exception: Throwable) {
    exceptionHandlers.forEach {
        try {
            it.handleException(context, exception)
        } catch (t: Throwable) {
            val thread = Thread.currentThread()
            thread.uncaughtExceptionHandler.uncaughtException(thread, handlerException(exception, t))
        }
    }
    val thread = Thread.currentThread()
    thread.uncaughtExceptionHandler.uncaughtException(thread, exception)
}
