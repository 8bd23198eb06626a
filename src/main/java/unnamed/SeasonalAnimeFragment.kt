/*
 * Shows a seasonal anime ranking by reusing RankingFragment. Its base URL arrives through fragment
 * arguments, and its parsers turn a fetched page into Anime entries and the next page's URL.
 * newInstance must be used to create it, because onCreate reads the argument before the base class
 * runs.
 */
package unnamed

import android.os.Bundle
import androidx.fragment.app.Fragment
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime

class SeasonalAnimeFragment : RankingFragment() {

    companion object {
        /**
         * The base URL is stored under "base_url", which onCreate reads back.
         */
        fun newInstance(baseUrl: String): Fragment {
            val fragment: Fragment = SeasonalAnimeFragment()
            val args = Bundle()
            args.putString("base_url", baseUrl)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Reading this before onCreate has run throws UninitializedPropertyAccessException.
     */
    override lateinit var baseUrl: String

    /**
     * Parsing stops at the first failure, such as a missing title link or image, and returns the
     * entries collected up to that point.
     */
    override fun parseAnimeList(html: String): List<Anime> {
        val animeList = mutableListOf<Anime>()
        try {
            for (rank in Jsoup.parse(html).select("div.seasonal-anime")) {
                val url = rank.selectFirst("a.link-title")!!.attr("href")
                // The greedy pattern removes everything from the first "(" to the last ")", so
                // "Title (TV)" becomes "Title".
                val title = rank.selectFirst("a.link-title")!!.text().replace("\\(.+\\)".toRegex(), "").trim()
                // This takes the first run of digits, for example "12 eps" gives "12", or an empty
                // string when there are none.
                val episodes = rank.select("div.eps").text().findMatchOrDefault("\\d+")
                var thumbnail = rank.selectFirst("img")!!.attr("data-src")
                // Lazily loaded images keep their URL in data-src, so plain src is used only when
                // that attribute is empty.
                if (thumbnail.isEmpty()) thumbnail = rank.selectFirst("img")!!.attr("src")
                val year = rank.select("span.remain-time").text().findMatchOrDefault("\\d{4}")
                val type = rank.select("div.info").text()
                val score = rank.select("span.score").text()
                animeList.add(
                    Anime(
                        url,
                        title,
                        thumbnail,
                        rating = score,
                        year = year,
                        totalEpisodes = episodes,
                        isMovie = !type.contains("TV"),
                        animeSource = AnimeSource.MYANIMELIST
                    )
                )
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return animeList
    }

    /**
     * Finds the pagination anchor whose class contains "current" and returns the href of the
     * anchor after it. For anchors [1 current, 2, 3], pos is 1 and the href of "2" is returned.
     * The result is null when the current page is last, when no anchor is marked current, or when
     * parsing fails.
     */
    override fun parseNextUrl(html: String): String? {
        try {
            val navigation = Jsoup.parse(html).select("div.pagination").select("a")
            val iterator: Iterator<Element> = navigation.iterator()
            var i = 0
            while (iterator.hasNext()) {
                val element = iterator.next()
                val pos = i + 1
                val classNav = element.attr("class")
                if (classNav.contains("current") && pos < navigation.size) {
                    return navigation.get(pos).attr("href")
                }
                ++i
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return null
    }

    /**
     * Appending baseUrl gives each season's fragment a distinct tag.
     */
    override fun getTagName(): String {
        return super.getTagName() + baseUrl
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // baseUrl is set before super.onCreate, so it is ready for anything the base class does
        // there. A fragment created without the argument throws on the !! operator.
        baseUrl = requireArguments().getString("base_url")!!
        super.onCreate(savedInstanceState)
    }
}
