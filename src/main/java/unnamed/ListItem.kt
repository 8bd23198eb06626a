package unnamed

/** A list row with a stable key, for ItemDiffCallback. */
interface ListItem {
    fun key(): Any
}
