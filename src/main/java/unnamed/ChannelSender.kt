/*
 * Sends elements by suspending, and can be closed with an optional cause.
 */
package unnamed

interface ChannelSender<in E> {
    suspend fun send(element: E)
    fun invokeOnClose(handler: Function1<Throwable?, Unit>)
    fun close(cause: Throwable? = null): Boolean
}
