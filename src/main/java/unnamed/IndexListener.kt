package unnamed

/** Told which page of a paged screen shows. */
interface IndexListener {
    fun onIndexChanged(current: Int)
}
