/*
 * Pages through a film list. Each fetch reads the page at nextUrl, or at baseUrl the first time.
 * Parsing returns that page's films and also records the next page's URL.
 */
package unnamed

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ListAdapter
import io.reactivex.Observable
import okhttp3.ResponseBody
import xyz.gl.goanime.R
import xyz.gl.goanime.model.Anime

/** A category of AnimeHay: its film list pages, read by AnimeParser, page after page. */
class ListAnimeFragment : BaseListFragment<Anime, ResponseBody>() {
    private lateinit var baseUrl: String
    private var nextUrl: String? = null

    /**
     * The request runs synchronously with execute, on whatever thread subscribes.
     */
    override fun createSource(): Observable<ResponseBody> =
        Observable.fromCallable { AnimeHayClient.instance.pageSync(nextUrl ?: baseUrl, baseUrl).execute().body()!! }

    override fun parseResponse(response: ResponseBody): List<Anime> {
        val html = response.string()
        nextUrl = AnimeParser.parseNextPage(html)
        return AnimeParser.parseMovies(html)
    }

    /**
     * True only while the last parsed page linked a next page.
     */
    override fun hasMorePages(): Boolean = nextUrl != null

    /**
     * Clearing nextUrl makes the next createSource start again from baseUrl.
     */
    override fun resetPaging() {
        nextUrl = null
    }

    override fun createAdapter(): ListAdapter<Anime, *> = AnimeDiffAdapter()

    override fun getEmptyIconRes(): Int = R.drawable.ic_hourglass_empty_black_48dp

    override fun getEmptyText(): String = requireContext().getString(R.string.no_movie)

    override fun getTagName(): String = super.getTagName() + baseUrl

    override fun onCreate(savedInstanceState: Bundle?) {
        // baseUrl is lateinit, so it is set before super.onCreate to be ready for anything that
        // call reads.
        baseUrl = requireArguments().getString("base_url")!!
        super.onCreate(savedInstanceState)
    }

    companion object {
        fun newInstance(baseUrl: String): Fragment = ListAnimeFragment().apply {
            arguments = Bundle().apply { putString("base_url", baseUrl) }
        }
    }
}
