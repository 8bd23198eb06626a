@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DispatchedCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.UndispatchedCoroutine
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.intrinsics.startCoroutineCancellable
import kotlinx.coroutines.intrinsics.startUndispatchedOrReturn
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.withCoroutineContext
import kotlinx.coroutines.LazyStandaloneCoroutine
import kotlinx.coroutines.StandaloneCoroutine

fun CoroutineScope.launch(context: CoroutineContext = EmptyCoroutineContext, start: CoroutineStart = CoroutineStart.DEFAULT, block: suspend CoroutineScope.() -> Unit): Job {
    val newContext = newCoroutineContext(context)
    // A lazy start keeps the block so it can run later. Otherwise the coroutine is created already
    // active.
    val coroutine = if (start.isLazy)
        LazyStandaloneCoroutine(newContext, block) else
        StandaloneCoroutine(newContext, active = true)
    coroutine.start(start, coroutine, block)
    return coroutine
}

suspend fun <T> withContext(
    context: CoroutineContext,
    block: suspend CoroutineScope.() -> T
): T {
    return suspendCoroutineUninterceptedOrReturn { uCont ->
        // compute the new context by adding the passed context to the current context
        val oldContext = uCont.context
        val newContext = oldContext + context
        newContext.ensureActive()
        // new context is the same as the old one
        if (newContext === oldContext) {
            // With the context unchanged, the block starts in the caller's frame with no dispatch.
            // It returns either the result or the suspend marker.
            val coroutine = ScopeCoroutine(newContext, uCont)
            return@suspendCoroutineUninterceptedOrReturn coroutine.startUndispatchedOrReturn(coroutine, block)
        }
        // the new interceptor is the same as the old one
        if (newContext[ContinuationInterceptor] == oldContext[ContinuationInterceptor]) {
            val coroutine = UndispatchedCoroutine(newContext, uCont)
            // the thread context is switched to the new context while the block starts
            withCoroutineContext(newContext, null) {
                return@suspendCoroutineUninterceptedOrReturn coroutine.startUndispatchedOrReturn(coroutine, block)
            }
        }
        // different interceptor -- dispatch through the new one
        val coroutine = DispatchedCoroutine(newContext, uCont)
        // The block is started through the new interceptor, so it may begin on another thread.
        block.startCoroutineCancellable(coroutine, coroutine)
        // Returns the value if the block has already finished, otherwise the suspend marker.
        coroutine.getResult()
    }
}
