package unnamed

class InvokeOnCancel2(
    private val handler: UnaryFunction<Throwable?, Unit>,
) : CancelHandler3() {
    /**
     * A null cause is passed on to the handler unchanged.
     */
    override fun invoke(cause: Throwable?) {
        handler(cause)
    }
}
