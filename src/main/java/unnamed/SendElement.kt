/*
 * Channel send waiter that holds one element together with the suspended sender's continuation. A
 * receiver first calls tryResumeSend to claim the sender, then completeResumeSend to resume it. If
 * the channel closes instead, resumeSendClosed fails the sender with the close exception.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.ASSERTIONS_ENABLED
import kotlinx.coroutines.RESUME_TOKEN
import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress
import kotlinx.coroutines.channels.Closed
import kotlinx.coroutines.internal.LockFreeLinkedListNode

open class SendElement<E>(
    @JvmField val pollResult: E,
    @JvmField val cont: CancellableContinuation<Unit>
) : SendWaiter() {
    override fun value() = pollResult
    override fun completeResumeSend() {
        cont.completeResume(RESUME_TOKEN)
    }
    override fun resumeSendClosed(closed: Closed<*>) {
        cont.resumeWithException(closed.sendException)
    }
    override fun tryResumeSend(prepareOp: LockFreeLinkedListNode.PrepareOp): SymbolMarker? {
        // A null token means the continuation was already resumed or cancelled, so the claim fails
        // and null tells the caller to skip this sender.
        val token = cont.tryResume(Unit, prepareOp.desc) ?: return null
        // With assertions on, checks that the claim returned the library's resume token.
        if (ASSERTIONS_ENABLED && token !== RESUME_TOKEN) throw AssertionError()
        // The prepare step is finished only after a successful claim, so the two-phase resume
        // never runs half-done.
        prepareOp.finishPrepare()
        return ChannelSymbols.RESUME_TOKEN
    }
    override fun toString() = "$classSimpleName@$hexAddress(${value()})"
}
