/*
 * Shows a paged grid of items from an Rx source that subclasses supply, and shows cached items
 * first. onCreate restores the list cached under the tag name. onViewCreated builds the
 * swipe-refresh, the grid and the empty view, and fetches only when the cache is empty or expired.
 * Each result reaches showResults. It replaces the list after reload() or when the cache is empty
 * or expired, and appends the page otherwise. Then it writes the list back to the cache. Scrolling
 * to the end fetches more while hasMorePages() holds, and swipe-to-refresh calls reload().
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_base_list.*
import xyz.gl.goanime.R

abstract class BaseListFragment<A, T> : BaseFragment() {
    /**
     * Set only when the host context implements ListListener; otherwise it stays null and scroll
     * offsets are not reported.
     */
    private var listener: ListListener? = null
    protected lateinit var adapter: ListAdapter<A, *>
    private lateinit var disposables: CompositeDisposable
    private lateinit var TAG: String
    private lateinit var loadMore: EndlessScrollListener
    /**
     * Replaced with a new list on every result rather than mutated, so submitList always gets a
     * different instance and ListAdapter runs its diff.
     */
    private var items = ArrayList<A>()
    /**
     * True from reload() until the next showResults, which forces that result to replace the list
     * instead of appending to it.
     */
    private var reloading = false

    override fun getLayoutId(): Int = R.layout.fragment_base_list

    abstract fun createAdapter(): ListAdapter<A, *>

    abstract fun createSource(): Observable<T>

    abstract fun parseResponse(response: T): List<A>

    abstract fun getEmptyIconRes(): Int

    abstract fun getEmptyText(): String

    protected open fun hasShadow(): Boolean = false

    protected open fun getTagName(): String {
        return this::class.java.simpleName
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ListListener) {
            this.listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        TAG = getTagName()

        // Runs before onViewCreated, so setupRecyclerView can submit the cached items at once;
        // with nothing cached the list starts empty.
        items.addAll(PaperCache.loadCached(TAG, arrayListOf()))
    }

    private fun getListener(): ListListener? = listener

    protected open fun isRefreshEnabled() = true

    protected open fun getColumnCount(): Int = resources.getInteger(R.integer.number_column_anime)

    protected open fun isRefreshIndicatorVisible(): Boolean = true

    protected open fun hasMorePages(): Boolean = true

    protected open fun getBottomMargin() = requireContext().getNavigationBarHeight()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Created anew for each view because onDestroyView disposes the previous one, and it must
        // exist before fetchData adds to it.
        disposables = CompositeDisposable()

        setupSwipeRefresh()
        setupRecyclerView()
        setupNoContentView()

        // With a non-empty, unexpired cache no request is made and the cached items stay on
        // screen.
        if (shouldReload()) {
            resetPaging()
            fetchData()
            LogUtil.logMessage(TAG, "loadData outOfCache")
        }
        // Delayed so that the first shadow check runs after the list has had time to lay out.
        this.view?.findViewById<View>(R.id.shadow)?.postDelayed({ updateShadow() }, 100)
    }

    open fun resetPaging() {

    }


    override fun onDestroyView() {
        disposables.dispose()
        super.onDestroyView()
    }

    private fun setupNoContentView() {
        val params = noContent.layoutParams as FrameLayout.LayoutParams
        params.bottomMargin = getBottomMargin()
        noContent.layoutParams = params
    }

    private fun setupRecyclerView() {
        val layoutManager = GridLayoutManager(context, getColumnCount())
        loadMore = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(page: Int) {
                // Lets subclasses stop paging, for example once no next page is known.
                if (hasMorePages()) {
                    fetchData()
                    LogUtil.logMessage(EndlessScrollListener.TAG, "loadMore")
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (getListener() != null) {
                    getListener()?.onScrollOffset(list.computeVerticalScrollOffset())
                }
            }
        }
        adapter = createAdapter()
        list.layoutManager = layoutManager
        list.addOnScrollListener(loadMore)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateShadow()
            }
        })
        list.adapter = adapter
        val space = requireContext().resources.getDimensionPixelOffset(R.dimen.item_anime_grid_space)
        // The same column count drives the grid and its spacing, so overriding getColumnCount
        // keeps the two aligned.
        list.addItemDecoration(GridSpacingItemDecoration(getColumnCount(), space))
        adapter.submitList(items)
    }

    open fun reload() {
        reloading = true
        loadMore.reset()
        fetchData()
    }

    private fun updateShadow() {
        if (hasShadow()) {
            // The shadow shows only when the list is scrolled away from the top, that is, when the
            // offset is nonzero.
            view?.findViewById<View>(R.id.shadow)?.visibility = if (list.computeVerticalScrollOffset() == 0) View.GONE else View.VISIBLE
        }
    }

    private fun setupSwipeRefresh() {
        swipeRefresh.isEnabled = isRefreshEnabled()
        swipeRefresh.setColorSchemeColors(requireContext().getColorFromAttr(R.attr.colorPrimary))
        swipeRefresh.setOnRefreshListener { onRefreshRequested() }
    }

    private fun onRefreshRequested() {
        reload()
    }

    // Reload when nothing is cached or the cache is older than one hour
    private fun shouldReload(): Boolean {
        val cacheSize = items.isEmpty()
        val cacheTime = PaperCache.isExpired(TAG, 3600000L)
        return cacheSize || cacheTime
    }

    fun isReloading(): Boolean {
        return reloading
    }

    protected fun fetchData() {
        swipeRefresh.isRefreshing = isRefreshIndicatorVisible()
        // retry(7) resubscribes up to seven more times before onDataError runs; work runs on io
        // and results arrive on the main thread, where views are touched.
        val disposable = createSource()
                .retry(7)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data -> onDataReceived(data) }, { e -> onDataError(e) })
        disposables.add(disposable)
    }

    private fun onDataError(throwable: Throwable?) {
        // Errors only hide the refresh indicator and leave the current items and empty view
        // unchanged.
        swipeRefresh.isRefreshing = false
    }

    private fun onDataReceived(data: T) {
        showResults(data)
    }

    fun showResults(data: T) {
        val result = parseResponse(data)
        // Example: 20 cached items plus a page of 20 gives 40 when appending, but only the new 20
        // after reload() or with an empty or expired cache.
        if (shouldReload() || isReloading()) {
            reloading = false
            adapter.submitList(result)
            items = ArrayList(result)
        } else {
            val newItems = ArrayList<A>()
            newItems.addAll(items)
            newItems.addAll(result)
            adapter.submitList(newItems)
            items = newItems
        }
        swipeRefresh.isRefreshing = false
        // The merged list is what gets cached, so the next onCreate restores every page shown so
        // far.
        saveItems(items)
        if (items.isEmpty()) {
            list.visibility = View.GONE
            noContent.visibility = View.VISIBLE
            noContent.setText(getEmptyText())
            noContent.setImage(ContextCompat.getDrawable(requireContext(), getEmptyIconRes()))
        } else {
            list.visibility = View.VISIBLE
            noContent.visibility = View.GONE
        }
    }

    open fun saveItems(items: List<A>) {
        PaperCache.saveCached(TAG, this.items)
    }
}
