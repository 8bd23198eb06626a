/*
 * Event loop tied to one thread. Delayed resumptions are handed to the shared DefaultExecutor, and
 * other threads wake the loop's thread by unparking it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EQUALITY_NOT_APPLICABLE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import java.util.concurrent.locks.LockSupport
import kotlinx.coroutines.DefaultExecutor
import kotlinx.coroutines.EventLoop
import kotlinx.coroutines.EventLoopImplBase
import kotlinx.coroutines.assert
import kotlinx.coroutines.timeSource

abstract class ThreadEventLoop : EventLoop() {
    abstract val thread: Thread

    fun scheduleResumeAfterDelay(now: Long, delayedTask: EventLoopImplBase.DelayedTask) {
        assert { this !== DefaultExecutor }
        DefaultExecutor.schedule(now, delayedTask)
    }

    fun unpark() {
        val thread = thread
        // The calling thread is running this code, so it is not parked and needs no unpark.
        if (Thread.currentThread() !== thread) {
            // An installed time source does the waking in place of LockSupport.
            timeSource?.unpark(thread) ?: LockSupport.unpark(thread)
        }
    }
}
