package unnamed

/** Told that the stored data behind a list changed (EpisodeAdapter implements it). */
interface OnDataChangedListener {
    fun onDataChanged()
}
