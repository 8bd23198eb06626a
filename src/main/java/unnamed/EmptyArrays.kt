package unnamed

object EmptyArrays {
    @JvmField
    val EMPTY_HANDLERS: Array<Continuation2<Unit>> = emptyArray()
}
