package unnamed

/** A tab told whether the app bar is still expanded (MainActivity calls it on every offset change). */
interface AppBarAware {
    fun setAppBarExpanded(expanded: Boolean)
}
