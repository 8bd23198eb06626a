@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "DEPRECATION_ERROR")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.JobSupport
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.update
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/*
 * Stand-ins for the library members the library-like files of this package use (kotlinx-coroutines
 * 1.6.4, the Kotlin stdlib, material-dialogs 3.3.0) where the library hides them or gives them
 * another shape: each declares only what these files use.
 */

// Kotlin stdlib
/** The stdlib's internal DropTakeSequence, with the one member DropSequence overrides. */
interface DropSequenceBase<T> : Sequence<T> {
    fun drop(n: Int): Sequence<T>
}

/** kotlin.collections.ULongIterator, hidden in the Kotlin 2 stdlib. */
abstract class ULongIterator : Iterator<ULong> {
    final override fun next(): ULong = nextULong()

    abstract fun nextULong(): ULong
}

/** The stdlib's IMPLEMENTATIONS holder. */
internal object PlatformSupport {
    val implementations: SuppressionHelper = SuppressingStrategy()
}

/** The stdlib's KotlinVersionCurrentValue: the version of the Kotlin stdlib in use. */
internal object CurrentVersion {
    fun get(): Version = KotlinVersion.CURRENT.let { Version(it.major, it.minor, it.patch) }
}

/** Stands in for the stdlib's multifile part class of the same name, which Kotlin cannot extend. */
open class SequencesKt__SequencesKt

// kotlinx-coroutines
/** kotlinx's JobSupport, with the parent link and the two flags read as functions (JobImpl's). */
abstract class NodeBase(active: Boolean) : JobSupport(active) {
    fun attachParent(parent: Job?) = initParentJob(parent)

    // read through JobSupport: the compiler cannot bind the internal getter on a subclass of another module
    fun nodeValue(): Any? = (this as JobSupport).parentHandle

    abstract fun isTail(): Boolean

    abstract fun isLinked(): Boolean
}

/** kotlinx's ChildHandleNode: the node that links a job to its parent. */
interface NodeMarker {
    fun next(): NodeBase
}

/** kotlinx's Incomplete, its list typed as the list head of this package. */
interface IncompleteState {
    val isActive: Boolean
    val list: ActiveListHead?
}

/** The RESUME_TOKEN of the channel mirrors. */
internal object ChannelSymbols {
    val RESUME_TOKEN = SymbolMarker("RESUME_TOKEN")
}

/** kotlinx's CLOSED marker of concurrent linked lists. */
internal object ClosedMarker

internal val CLOSED_NEXT: Any = ClosedMarker

/** The private SEGMENT_SIZE and CANCELLED of kotlinx's Semaphore.kt. */
internal object SemaphoreKt {
    private val cancelled = SymbolMarker("CANCELLED")

    fun segmentSize(): Int = kotlinx.coroutines.internal.systemProp("kotlinx.coroutines.semaphore.segmentSize", 16)

    fun cancelled(): Any = cancelled
}

/** kotlinx 1.5's 4-argument LimitingDispatcher; kotlinx 1.6.4 limits parallelism by itself. */
internal fun LimitedDispatcher(dispatcher: CoroutineDispatcher, parallelism: Int, name: String, taskMode: Int): CoroutineDispatcher =
    dispatcher.limitedParallelism(parallelism)

/** kotlinx 1.5's createDefaultDispatcher(): the default scheduler. */
internal fun createDefaultDispatcher(): CoroutineDispatcher = DefaultDispatcher

/** kotlinx 1.5's DefaultScheduler.IO holder. */
internal object WorkerScheduler {
    val ioDispatcher: CoroutineDispatcher get() = DefaultDispatcher.ioDispatcher
}

/** kotlinx's ThreadSafeHeapNode, its heap typed as the heap of this package. */
interface ThreadSafeHeapNode {
    var heap: ThreadSafeHeap<*>?
    var index: Int
}

/** A task that is created active or not. */
open class ValueTask<T>(isActive: Boolean)

/** kotlinx 1.5's DispatchedTask base of UndispatchedCoroutine: a task bound to a continuation. */
abstract class DispatchedTask<T>(context: CoroutineContext, @JvmField val continuation: AnyResultContinuation<T>) {
    abstract fun resumeWithState(state: Any?)
}

/** kotlinx's recoverResult: the state a task completed with, as a Result. */
@Suppress("UNCHECKED_CAST")
internal fun <T> recoverResult(state: Any?, continuation: AnyResultContinuation<T>): Result<T> =
    if (state is kotlinx.coroutines.CompletedExceptionally) Result.failure(state.cause) else Result.success(state as T)

/** kotlinx 1.5's updateUndispatchedCompletion: saves the thread state to restore in an undispatched continuation. */
internal fun startUndispatchedContext(continuation: AnyResultContinuation<*>, context: CoroutineContext, oldValue: Any?): ScopedContinuation<*>? =
    (continuation as? ScopedContinuation<*>)?.apply { saveThreadState(context, oldValue) }

/** kotlinx's AbstractSharedFlowSlot, under the names ObjectPool calls. */
abstract class PoolSlot<F> {
    abstract fun tryAcquire(pool: ObjectPool<*>): Boolean

    abstract fun takeWaiters(pool: ObjectPool<*>): Array<Continuation<Unit>?>
}

/** kotlinx's SubscriptionCountStateFlow: the subscription count, as a ReceiveOnlyChannel. */
class CountState<T>(val state: MutableStateFlow<T>) : ReceiveOnlyChannel<T>, SharedFlow<T> by state

object CountFlows {
    fun create(value: Int): CountState<Int> = CountState(MutableStateFlow(value))

    fun add(flow: CountState<Int>, delta: Int) = flow.state.update { it + delta }
}

// material-dialogs
/** The single-choice list adapter a RadioItemHolder reports its clicks to. */
interface SelectionAdapter {
    fun select(index: Int)
}

// of unknown origin: no member of these is used
interface Marker

interface Resolvable

interface ResolvableName
