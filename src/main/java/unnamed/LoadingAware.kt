package unnamed

/** A tab told whether the app bar is still expanded (MainActivity calls it on every offset change). */
interface LoadingAware {
    fun setLoading(status: Boolean)
}
