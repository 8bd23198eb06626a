/*
 * Interrupts the thread that created the handler when its job starts cancelling, and races safely
 * with that thread finishing its work. An atomic state field decides which side wins. install()
 * must run first, and tryResume() is called when the work ends.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job

class ThreadInterruptHandler(private val job: Job) : (Throwable?) -> Unit {
    @Volatile
    private var _state = 0 // 0: working, 1: finished, 2: interrupting, 3: interrupted
    private var disposeHandle: DisposableHandle? = null
    /**
     * The thread to interrupt is the one that constructs the handler.
     */
    private val thread = Thread.currentThread()

    fun tryResume() {
        while (true) {
            val state = _state
            when (state) {
                0 -> if (STATE_UPDATER.compareAndSet(this, state, 1)) {
                    disposeHandle?.dispose()
                    return
                }
                // Interruption is in progress, so the loop spins until invoke sets the state to 3.
                2 -> continue // spin-wait
                3 -> {
                    // Clears the interrupt flag set by invoke, so it does not leak into later code
                    // on this thread.
                    Thread.interrupted() // Clear interrupt status and proceed
                    return
                }
                else -> illegalState(state)
            }
        }
    }

    private fun illegalState(state: Int): Nothing = error("Illegal state $state")

    @Suppress("UNUSED_PARAMETER")
    override fun invoke(cause: Throwable?) {
        while (true) {
            val state = _state
            when (state) {
                // Winning this swap means tryResume has not run yet, so the interrupt happens at
                // most once; in states 1 to 3 the call does nothing.
                0 -> if (STATE_UPDATER.compareAndSet(this, state, 2)) {
                    thread.interrupt()
                    _state = 3
                    return
                }
                1, 2, 3 -> return
                else -> illegalState(state)
            }
        }
    }

    fun install() {
        // invokeImmediately makes the handler run at once if the job is already cancelling.
        disposeHandle = job.invokeOnCompletion(onCancelling = true, invokeImmediately = true, handler = this)
        while (true) { // lock-free loop on state
            val state = _state // volatile read
            when (state) {
                0 -> if (STATE_UPDATER.compareAndSet(this, state, 0)) return
                2, 3 -> return // 2 -- invoked or about to invoke, but doesn't matter -- we can install and proceed
                else -> illegalState(state)
            }
        }
    }

    companion object {
        private val STATE_UPDATER =
                AtomicIntegerFieldUpdater.newUpdater(ThreadInterruptHandler::class.java, "_state")
    }
}
