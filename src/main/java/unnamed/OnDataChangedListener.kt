package unnamed

/** Told that the stored data behind a list changed (EpisodeAdapter implements it). */
interface OnDataChangedListener {
    fun onDataChanged()
}

/** The same interface under the name ChooseEpisodeFragment casts to. */
typealias OnDataChanged = OnDataChangedListener
