/*
 * Adapts a plain lambda to ContinuationCancelHandler by passing the cancellation cause, which may
 * be null, straight to it.
 */
package unnamed

class InvokeHandlerOnCancel(
    private val handler: (Throwable?) -> Unit,
) : ContinuationCancelHandler() {
    override fun invoke(cause: Throwable?) {
        handler(cause)
    }
}
