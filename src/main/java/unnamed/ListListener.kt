package unnamed

/** A host told how far a list has scrolled (BaseListFragment reports it). */
interface ListListener {
    fun onScrollOffset(offset: Int)
}
