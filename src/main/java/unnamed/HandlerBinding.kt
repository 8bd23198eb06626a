package unnamed

/**
 * A NodeParent that also accepts a Binding through attach.
 */
interface HandlerBinding : NodeParent {
    fun attach(binding: Binding)
}
