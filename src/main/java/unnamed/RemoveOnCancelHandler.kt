package unnamed

class RemoveOnCancelHandler(
    @JvmField val job: DisposableHandleParent
) : CancelHandler() {
    /**
     * On cancellation the job node is removed from its list, and the cause is not used.
     */
    override fun onCancellation(cause: Throwable?) {
        job.remove()
    }

    public override fun invoke(cause: Throwable) = onCancellation(cause)

    override fun toString() = "RemoveOnCancel[$job]"
}
