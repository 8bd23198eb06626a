package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow

internal interface FusibleFlow<out T> : Flow<T> {
    /**
     * Returns a flow fused with the given context, buffer capacity and buffer overflow strategy.
     */
    fun fuse(context: CoroutineContext = EmptyCoroutineContext, capacity: Int = -3, onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND): Flow<T>
}
