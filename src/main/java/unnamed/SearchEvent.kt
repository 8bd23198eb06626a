package unnamed

/** EventBus event: a search for [query] was started. */
data class SearchEvent(val query: String)
