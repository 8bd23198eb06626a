/*
 * Keeps page, the item count at the last load, and a loading flag across scroll callbacks. reset
 * puts all three back so paging restarts from page 1.
 */
package unnamed

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page once the last item shows, one request per page until the list grows.
 */
abstract class EndlessScrollListener(private val layoutManager: GridLayoutManager) : RecyclerView.OnScrollListener() {
    private var page = 1
    private var previousCount = 0
    private var loading = false

    abstract fun onLoadMore(page: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val count = layoutManager.itemCount
        // A load counts as done only once itemCount grows. If a page adds nothing, loading stays
        // true and no further page is requested.
        if (loading && count > previousCount) {
            loading = false
            previousCount = count
        }
        if (!loading && count > 0 && layoutManager.findLastVisibleItemPosition() >= count - 1) {
            loading = true
            // page starts at 1, so the first request is for page 2.
            page++
            onLoadMore(page)
        }
    }

    fun reset() {
        page = 1
        previousCount = 0
        loading = false
    }

    companion object {
        const val TAG = "EndlessScrollListener"
    }
}
