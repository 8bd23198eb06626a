/*
 * Conflated channel that buffers at most one element. A send first tries to hand the element
 * straight to a queued receiver; if it cannot, it overwrites the buffered element and passes the
 * displaced one to the undelivered-element handler. One ReentrantLock guards state and receiver
 * enqueueing. A receiver picked under the lock is resumed only after the lock is released.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.channels.AbstractChannel
import kotlinx.coroutines.internal.OnUndeliveredElement
import kotlinx.coroutines.internal.UndeliveredElementException
import kotlinx.coroutines.internal.callUndeliveredElementCatchingException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.RESUME_TOKEN
import kotlinx.coroutines.assert
import kotlinx.coroutines.channels.Closed
import kotlinx.coroutines.channels.EMPTY
import kotlinx.coroutines.channels.OFFER_SUCCESS
import kotlinx.coroutines.channels.POLL_FAILED
import kotlinx.coroutines.channels.Receive
import kotlinx.coroutines.channels.ReceiveOrClosed
import kotlinx.coroutines.selects.ALREADY_SELECTED
import kotlinx.coroutines.selects.SelectInstance

@Suppress("UNCHECKED_CAST")
internal open class ConflatedChannel<E>(onUndeliveredElement: OnUndeliveredElement<E>?) : AbstractChannel<E>(onUndeliveredElement) {
  @JvmField
  val lock = ReentrantLock()

  // the single buffered element, or EMPTY
  @JvmField
  var state: Any? = EMPTY

  /**
   * The buffer never reports full, so senders never suspend; a new element just replaces the old
   * one.
   */
  protected final override val isBufferAlwaysEmpty: Boolean get() = false
  protected final override val isBufferEmpty: Boolean get() = state === EMPTY
  protected final override val isBufferAlwaysFull: Boolean get() = false
  protected final override val isBufferFull: Boolean get() = false

  /**
   * Enqueueing under the same lock keeps a new receiver from racing with offerInternal's scan of
   * waiting receivers.
   */
  override fun enqueueReceiveInternal(receive: Receive<E>): Boolean = lock.withLock {
    super.enqueueReceiveInternal(receive)
  }

  // result is `OFFER_SUCCESS | Closed` or the receiver's offer result
  protected override fun offerInternal(element: E): Any {
    // Set inside the lock but used after it, so the receiver's resume callback runs without
    // holding the lock.
    var receive: ReceiveOrClosed<E>? = null
    lock.withLock {
      closedForSend?.let { return it }
      // Direct handoff is tried only when nothing is buffered.
      if (state === EMPTY) {
        loop@ while (true) {
          receive = takeFirstReceiveOrPeekClosed() ?: break@loop // break when no receivers queued
          if (receive is Closed<*>) return receive!!
          // A null token means this receiver could not be resumed, so the loop takes the next
          // queued one.
          val token = receive!!.tryResumeReceive(element, null)
          if (token != null) {
            assert { token === RESUME_TOKEN }
            // Leaves the lock with receive set, so the handoff is finished outside the lock.
            return@withLock
          }
          // otherwise try again
        }
      }
      // try to store element to buffer
      replaceElement(element)?.let { throw it }
      return OFFER_SUCCESS
    }
    receive!!.completeResumeReceive(element)
    return receive!!.offerResult
  }

  protected override fun pollInternal(): Any? = lock.withLock {
    val result = state
    // With nothing buffered, a closed channel yields its Closed token and an open one yields
    // POLL_FAILED.
    if (result === EMPTY) return closedForSend ?: POLL_FAILED
    state = EMPTY
    return@withLock result
  }

  protected override fun pollSelectInternal(select: SelectInstance<*>): Any? = lock.withLock {
    if (state === EMPTY) return closedForSend ?: POLL_FAILED
    // If another select clause has already won, the element stays buffered.
    if (!select.trySelect())
      return ALREADY_SELECTED
    val result = state
    state = EMPTY
    return@withLock result
  }

  /**
   * Callers hold the lock. The handler's exception is returned, not thrown, so state is always
   * updated first. For example, with A buffered, sending B calls the handler with A and then
   * stores B.
   */
  fun replaceElement(newElement: Any?): RuntimeException? {
    var elementException: UndeliveredElementException? = null
    val previous = state
    if (previous !== EMPTY)
      elementException = onUndeliveredElement?.callUndeliveredElementCatchingException(previous as E)
    state = newElement
    return elementException
  }

  protected override fun onCancelIdempotent(wasClosed: Boolean) {
    // clear state & invoke undelivered element handler if needed
    val undeliveredElementException = lock.withLock {
      // Replacing with EMPTY sends any buffered element to the handler before queued senders are
      // cleaned up.
      replaceElement(EMPTY)
    }
    // then clean all queued senders
    super.onCancelIdempotent(wasClosed)
    // Thrown only after super has run, so cleanup is not skipped.
    undeliveredElementException?.let { throw it }
  }

  override val bufferDebugString: String
    get() = "(value=$state)"
}
