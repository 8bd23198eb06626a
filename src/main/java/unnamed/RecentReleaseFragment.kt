/*
 * Lists recent releases by requesting HTML pages from a base URL that AppConfig can override, and
 * parses both the items and the next-page query out of each response. After every parse the
 * next-page query is saved in PaperCache under the base URL, and onCreate restores it. A null
 * query marks the last page and stops endless scrolling through hasMorePages.
 */
package unnamed

import android.os.Bundle
import androidx.recyclerview.widget.ListAdapter
import io.reactivex.Observable
import okhttp3.ResponseBody
import xyz.gl.goanime.R
import xyz.gl.goanime.model.Anime

/**
 * Fragment that shows a list of recent anime.
 */
class RecentReleaseFragment : BaseListFragment<Anime, ResponseBody>() {
    private var nextPageQuery: String? = "?page=1"
    lateinit var apiUrl: String
    lateinit var mCurPage: String
    override fun resetPaging() {
        this.nextPageQuery = "?page=1"
    }

    override fun reload() {
        this.mCurPage = apiUrl
        this.nextPageQuery = "?page=1"
        super.reload()
    }

    fun saveNextPageQuery() {
        PaperCache.put(getBaseUrl(), nextPageQuery)
    }

    private fun getBaseUrl(): String {
        return AppConfig.getString("ajax_gogocdn").ifEmpty { "https://ajax.gogocdn.net" } + "/ajax/page-recent-release.html"
    }

    fun initPageQuery() {
        nextPageQuery = PaperCache.get(getBaseUrl(), null)
    }

    fun buildUrl(): String {
        // Example: "?page=2" gives the base URL + "?page=2&type=1"; a null query gives the bare
        // base URL.
        return nextPageQuery?.let { getBaseUrl() + it + "&type=1" } ?: getBaseUrl()
    }


    fun isLastPage(): Boolean {
        return nextPageQuery == null
    }

    override fun createAdapter(): ListAdapter<Anime, *> {
        return AnimeDiffAdapter()
    }

    override fun createSource(): Observable<ResponseBody> {
        return GogoanimeApi.getApi().pageRx(buildUrl(), mCurPage)
    }

    override fun parseResponse(response: ResponseBody): List<Anime> {
        val html = response.string()
        val nextPageUrl = AnimeListParser.findNextPageUrl(html)
        // When another page exists, mCurPage takes the query just fetched before nextPageQuery
        // advances; on the last page mCurPage keeps its value.
        nextPageUrl?.let {
            this.nextPageQuery?.let { previousPageQuery ->
                this.mCurPage = previousPageQuery
            }
        }
        nextPageQuery = nextPageUrl
        saveNextPageQuery()
        return AnimeListParser.parseAnimeList(html)
    }

    override fun getEmptyIconRes(): Int {
        return R.drawable.ic_hourglass_empty_black_48dp
    }

    override fun getEmptyText(): String {
        return requireContext().getString(R.string.no_movie)
    }

    override fun hasMorePages(): Boolean {
        return !isLastPage()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        apiUrl = getBaseUrl()
        mCurPage = apiUrl
        // With nothing stored the query becomes null, and resetPaging later puts "?page=1" back
        // before the first fetch.
        initPageQuery()
    }
}
