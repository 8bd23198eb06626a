/*
 * Shows one source's search results as a list. The source and tab index come from the arguments
 * that newInstance builds. A search runs only when an EventBus SearchEvent brings a new query.
 * Each query change tells the host activity that a search started and reloads through the base
 * class, which calls createSource. parseResponse then reports the result count for that tab.
 * Results arrive as a single page and are not saved.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ListAdapter
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import xyz.gl.goanime.R
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime

class SearchFragment : BaseListFragment<Anime, List<Anime>>() {

    lateinit var loader: AnimeLoader
    lateinit var animeSource: AnimeSource
    private var query: String = ""
    /**
     * Set only when the host activity implements the interface; otherwise start and count
     * callbacks are skipped.
     */
    private var resultListener: OnSearchResultAvaiable? = null
    var indexTab = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered here and unregistered in onDetach, so search events arrive only while the
        // fragment is attached.
        EventBus.getDefault().register(this)
        if (activity is OnSearchResultAvaiable) {
            resultListener = activity as OnSearchResultAvaiable
        }
    }

    override fun createSource(): Observable<List<Anime>> {
        return if (query.isNotEmpty()) {
            loader.searchAsync(query)
        } else {
            // With no query yet, the source is an Observable that never emits or completes, so
            // nothing loads before the first event.
            Observable.create { }
        }
    }

    override fun onDetach() {
        EventBus.getDefault().unregister(this)
        super.onDetach()
    }

    @Subscribe
    fun onEvent(event: SearchEvent) {
        // An event carrying the current query is ignored, so sending the same text again never
        // triggers a second reload.
        if (event.query != query) {
            query = event.query
            resultListener?.onSearchStarted(indexTab)
            reload()
            LogUtil.logMessage("Search", "${animeSource.getAnimeSourceCode()} $query")
        }
    }

    override fun saveItems(items: List<Anime>) {

    }

    override fun hasMorePages(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both arguments must be present, so a fragment not created through newInstance throws
        // here.
        animeSource = arguments!!.getSerializable(KEY_ANIME_SOURCE)!! as AnimeSource
        indexTab =  arguments!!.getInt(KEY_INDEX_TAB, 0)
        loader = AnimeLoader.getLoader(animeSource)
    }

    override fun createAdapter(): ListAdapter<Anime, *> {
        return AnimeDiffAdapter()
    }

    override fun getEmptyIconRes(): Int {
        return R.drawable.ic_hourglass_empty_black_48dp
    }

    override fun getEmptyText(): String {
        return requireContext().getString(R.string.search_no_movie)
    }

    override fun parseResponse(data: List<Anime>): List<Anime> {
        // Runs on each loaded response and passes the tab index, so the host can tell which tab's
        // count it is receiving.
        resultListener?.onResultsLoaded(indexTab, data.size)
        return data
    }

    interface OnSearchResultAvaiable {
        fun onSearchStarted(index: Int)
        fun onResultsLoaded(index: Int, count: Int)
    }

    companion object {

        const val KEY_ANIME_SOURCE = "anime_source"
        private const val KEY_INDEX_TAB = "index_tab"
        fun newInstance(animeSource: AnimeSource, indexTab: Int): Fragment {
            val searchFragment = SearchFragment()
            val bundle = Bundle()
            bundle.putSerializable(KEY_ANIME_SOURCE, animeSource)
            bundle.putInt(KEY_INDEX_TAB, indexTab)
            searchFragment.arguments = bundle
            return searchFragment
        }
    }

}
