/*
 * Paged anime list that loads HTML pages, parses anime items from them and keeps a next-page token
 * saved under the base URL, so paging resumes after the fragment is recreated. onCreate sets
 * apiUrl and mCurPage and restores the token. createSource requests the base URL plus the token,
 * passing mCurPage along. parseResponse reads the next token from the HTML, saves it and returns
 * the parsed items, and a null token marks the end of the list.
 */
package unnamed

import android.os.Bundle
import androidx.recyclerview.widget.ListAdapter
import io.reactivex.Observable
import okhttp3.ResponseBody
import xyz.gl.goanime.R
import xyz.gl.goanime.model.Anime

abstract class AnimeListFragment : BaseListFragment<Anime, ResponseBody>() {

    lateinit var apiUrl: String
    lateinit var mCurPage: String
    /**
     * An empty string means the first page; null means no more pages.
     */
    var nextPageToken: String? = ""

    /** Subclasses return the base URL, also used as the key of the saved cursor. */
    abstract fun getBaseUrl(): String

    override fun resetPaging() {
        nextPageToken = ""
    }

    override fun reload() {
        mCurPage = apiUrl
        nextPageToken = ""
        super.reload()
    }


    fun saveCursor() {
        PaperCache.put(getBaseUrl(), nextPageToken)
    }

    fun loadCursor() {
        nextPageToken = PaperCache.get(getBaseUrl(), null)
    }

    /** Appends the next-page token to the base URL for pagination requests. */
    fun buildRequestUrl(): String {
        val base = getBaseUrl()
        return if (nextPageToken != null) base + nextPageToken else base
    }

    fun isEndOfList(): Boolean = nextPageToken == null

    override fun parseResponse(responseBody: ResponseBody): List<Anime> {
        val html = responseBody.string()
        val newToken = AnimeListParser.findNextPageUrl(html)
        // When a new token exists, mCurPage takes the old token (if that is non-null) before the
        // token advances.
        newToken?.let { mCurPage = nextPageToken ?: return@let }
        nextPageToken = newToken
        saveCursor()
        return AnimeListParser.parseAnimeList(html)
    }

    override fun createSource(): Observable<ResponseBody> =
        GogoanimeApi.getApi().pageRx(buildRequestUrl(), mCurPage)

    override fun hasMorePages(): Boolean = !isEndOfList()

    override fun createAdapter(): ListAdapter<Anime, *> =
        AnimeDiffAdapter()


    override fun getEmptyIconRes(): Int = R.drawable.ic_hourglass_empty_black_48dp
    override fun getEmptyText(): String = requireContext().getString(R.string.no_movie)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        apiUrl = getBaseUrl()
        mCurPage = apiUrl
        loadCursor()
    }
}
