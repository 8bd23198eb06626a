/*
 * Pages through ranking HTML pages for a list fragment and turns their rows into Anime entries.
 * createSource fetches buildRequestUrl() with mCurPage, parseResponse reads the next-page link and
 * the rows, and hasMorePages turns false once a page has no next link. After each response nextUrl
 * is stored in PaperCache under baseUrl and read back in onCreate, so paging resumes from the
 * stored position. reload clears it so that paging starts again from baseUrl.
 */
package unnamed

import android.os.Bundle
import io.reactivex.Observable
import okhttp3.ResponseBody
import org.jsoup.Jsoup
import xyz.gl.goanime.R
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime

abstract class RankingFragment : BaseListFragment<Anime, ResponseBody>() {
    /**
     * An empty string means the first page, with baseUrl used as is; null means the last page was
     * reached; any other value is the href of the next page.
     */
    var nextUrl: String? = ""
    abstract val baseUrl: String

    override fun resetPaging() {
        nextUrl = ""
    }

    lateinit var apiUrl: String
    lateinit var mCurPage: String
    override fun reload() {
        mCurPage = apiUrl
        nextUrl = ""
        super.reload()
    }

    fun saveNextUrl() {
        // Stored under baseUrl, so subclasses with different base URLs keep separate positions.
        PaperCache.put(baseUrl, nextUrl)
    }

    fun loadNextUrl() {
        // Reads the value stored by saveNextUrl, or null when none is stored.
        nextUrl = PaperCache.get(baseUrl, null)
    }

    fun buildRequestUrl(): String {
        if (nextUrl.isNullOrEmpty()) return baseUrl
        // The query of baseUrl is dropped before the href of the next page is appended, e.g.
        // "/top?type=tv" with "?limit=50" gives "/top?limit=50".
        return baseUrl.findMatchOrDefault("[^\\?]+") + nextUrl
    }

    fun isLastPage(): Boolean {
        return nextUrl == null
    }

    open fun parseAnimeList(body: String): List<Anime> {
        val animeList = mutableListOf<Anime>()
        try {
            val doc = Jsoup.parse(body)
            val rankingList = doc.select("tr.ranking-list")
            for (rankList in rankingList) {
                // A row that lacks any of these elements throws here, which ends the loop; rows
                // parsed before it are still returned.
                val url = rankList.selectFirst("a")!!.attr("href")
                // Text in parentheses is removed from the title, e.g. "Title (TV)" becomes
                // "Title".
                val title = rankList.selectFirst("h3")!!.text().replace(Regex("""\(.+\)"""), "").trim()
                val cover = rankList.selectFirst("img")!!.attr("data-src").toSecureUrl()
                // Rows whose information text contains "TV" count as series, and every other row
                // is marked as a movie.
                val isTv = rankList.selectFirst("div.information")!!.text().contains("TV")
                val score = rankList.selectFirst("span.score-label")!!.text()
                animeList.add(
                    Anime(
                        id = url,
                        title = title,
                        thumbnail = cover,
                        isMovie = !isTv,
                        rating = score,
                        animeSource = AnimeSource.MYANIMELIST
                    )
                )
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return animeList
    }

    override fun parseResponse(responseBody: ResponseBody): List<Anime> {
        val body = responseBody.string()
        val nextUrl = parseNextUrl(body)
        // mCurPage becomes the href used for this request, read before nextUrl is overwritten, and
        // only when another page follows. For example, after the first page, with nextUrl "" and a
        // next link "?limit=50", mCurPage becomes "" and nextUrl becomes "?limit=50".
        if (nextUrl != null) this.nextUrl?.let { mCurPage = it }
        this.nextUrl = nextUrl
        saveNextUrl()
        return parseAnimeList(body)
    }

    open fun parseNextUrl(body: String): String? {
        try {
            val doc = Jsoup.parse(body)
            // The href of the a.next link, which buildRequestUrl appends. Without an a.next link
            // the result is null, which ends paging.
            return doc.selectFirst("a.next")!!.attr("href")
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return null
    }

    override fun createSource(): Observable<ResponseBody> {
        // fromCallable runs the request synchronously on subscription, and a null body throws at
        // the !!, which the Observable reports as an error.
        return Observable.fromCallable { Myanimelist.instance.pageSync(
            buildRequestUrl(),
            mCurPage
        ).execute().body()!! }
    }

    override fun hasMorePages(): Boolean {
        return !isLastPage()
    }

    override fun createAdapter() = AnimeDiffAdapter()

    override fun getEmptyIconRes(): Int =
        R.drawable.ic_hourglass_empty_black_48dp

    override fun getEmptyText(): String {
        return requireContext().getString(R.string.no_movie)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both lateinit fields are set only here, so this must run before reload or createSource
        // reads them.
        apiUrl = baseUrl
        mCurPage = apiUrl
        loadNextUrl()
    }
}
