package unnamed

import kotlin.coroutines.resumeWithException

open class SendElement<E>(
    @JvmField val pollResult: E,
    @JvmField val cont: CancellableContinuation<Unit>
) : SubscriberTask() {
    override val result get() = pollResult
    override fun start() {
        cont.D(pu0.a)
    }
    override fun resumeSendClosed(closed: by0<*>) {
        // A closed channel resumes the sender with the close exception.
        cont.resumeWithException(closed.Y())
    }
    override fun tryResume(prepareOp: m21.c?): z21? {
        // A null token from cont means the resume did not take, so the caller gets null.
        val token = cont.b(Unit, prepareOp?.c) ?: return null
        if (nv0.a() && token !== pu0.a) throw AssertionError()
        prepareOp?.d()
        return pu0.a
    }
    override fun toString() = "$classSimpleName@$hexAddress($result)"
}
