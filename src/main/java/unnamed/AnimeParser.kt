/*
 * Turns HTML pages from an anime site into Anime, Category and Episode model objects by querying
 * them with Jsoup CSS selectors. fillAnimeDetails fills an Anime passed in from a detail page and
 * leans on getButtonHref, parseCategories, parseNumber, extractDigits and extractTitleText for
 * single fields. parseMovies builds list entries from a listing page, parseEpisodes reads an
 * episode list, and parseNextPage finds the pagination link. The object keeps no state between
 * calls, and most selectors are force-unwrapped, so a page without an expected element throws
 * NullPointerException unless the method catches it.
 */
package unnamed

import java.util.regex.Pattern

import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.select.Elements

import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Category
import xyz.gl.goanime.model.Episode

object AnimeParser {

    /**
     * Returns the href of the first a.button-one anchor in the page and throws
     * NullPointerException when there is none.
     */
    fun getButtonHref(html: String): String {
        val doc = Jsoup.parse(html)
        return doc.select("a.button-one").first()!!.attr("href")
    }


    /**
     * Each element becomes one Category whose URL is its first anchor's href and whose title is
     * the text of the whole element, with a random color; an empty selection gives an empty list.
     */
    fun parseCategories(elementsCat: Elements): List<Category> {
        val categories = mutableListOf<Category>()
        elementsCat.forEach {
            val url = it.selectFirst("a")!!.attr("href")
            val title = it.text()
            categories.add(Category(url, title, ColorCategoryProvider.randomColor(), AnimeSource.ANIMEHAY))
        }
        return categories
    }

    /**
     * Reads the first run of digits in the first anchor's text, so "Tập 12" gives 12; any
     * exception, such as a missing anchor or text that does not convert, is printed and yields 0.
     */
    fun parseNumber(element: Element): Int {
        return try {
            element.selectFirst("a")!!.text().findMatchOrDefault("\\d+").toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * Writes into the Anime it receives and returns that same object, reading most fields by
     * position in the details list.
     */
    fun fillAnimeDetails(html: String, anime: Anime): Anime {
        val doc = Jsoup.parse(html)
        val title = doc.selectFirst("div.ah-pif-fname")!!.selectFirst("a")!!.attr("title")
        anime.title = title

        val thumb = doc.selectFirst("div.ah-pif-fthumbnail")!!.selectFirst("img")!!.attr("src")
        anime.thumbnail = thumb

        val desc = doc.selectFirst("div.ah-pif-fcontent")!!.select("p").text()
        anime.description = desc

        val cover = doc.selectFirst("div.ah-pif-fcover")!!.selectFirst("img")!!.attr("src")
        anime.cover = cover

        // The second list item is taken as the year; the fallback below replaces it with the third
        // item when the categories are not where expected.
        val year = doc.selectFirst("div.ah-pif-fdetails")!!.select("li").get(1).text()
        anime.year = extractDigits(year)

        // The first span holds the rating and the second the view count, from which dashes are
        // stripped.
        val infoRate = doc.selectFirst("div.ah-rate-film")!!.select("span")
        val rate = infoRate[0].text()
        anime.rating = rate

        val views = infoRate[1].text().replace("-", "")
        anime.views = views.trim()

        anime.searchName = anime.title

        val url = getButtonHref(html)
        anime.watchUrl = url

        val listInfo = doc.selectFirst("div.ah-pif-fdetails")!!.select("li")
        var cats = listInfo.get(2).select("span")
        var categories = parseCategories(cats)
        /* Check if categories are empty */
        if (categories.isEmpty()) {
            // When the third item holds no spans, the layout is treated as shifted by one, so
            // categories come from the fourth item and the year from the third.
            cats = listInfo.get(3).select("span")
            categories = parseCategories(cats)
            val year = doc.selectFirst("div.ah-pif-fdetails")!!.select("li").get(2).text()
            anime.year = extractDigits(year)
        }
        anime.categories = categories

        // Episode
        /* Find first inside*/
        val episodeCount = parseNumber(listInfo.first()!!)
        anime.episodeCount = episodeCount
        /* Find last inside*/
        val total = listInfo.last()
        // extractTitleText removes the strong label from this list item inside the parsed document
        // before reading its text.
        val totalInfo = extractTitleText(total!!) // Tập 25,  Hoàn thành
        // Text without the marker "Tập" marks a movie and is stored whole as its status; otherwise
        // the marker is removed and the rest trimmed, so "Tập 25" gives totalEpisodes "25".
        if (!totalInfo.contains("Tập")) {
            /* Check if this is movie */
            anime.isMovie = true
            anime.status = totalInfo
        } else {
            anime.isMovie = false
            val total = totalInfo.replace("Tập", "").trim()
            anime.totalEpisodes = total
        }

        /* Original name */
        val jpTag = doc.selectFirst("div.ah-pif-fdetails")!!.selectFirst("ul")!!.select("li")[1]
        if (jpTag != null) {
            jpTag.selectFirst("strong")!!.remove()
            anime.originalName = jpTag.text().trim()
        }

        /* Series */
        var relatedAnime = doc.select("div.ah-pif-relation")
        if (relatedAnime.isNotEmpty()) {
            val listRelated = mutableListOf<Anime>()
            val series = relatedAnime.first()!!.select("a")
            for (season in series) {
                // Each related link's raw href is appended after BASE_URL and "/phim/" to build
                // the season's id.
                val uri = "${AnimeHayClient.BASE_URL}/phim/${season.attr("href")}"
                val title = season.text()

                val seasonAnime =
                    Anime(
                        id = uri,
                        title = title,
                        thumbnail = "",
                        isMovie = false,
                        rating = ""
                    )
                val attr = season.attr("class")
                // A season link with any class attribute is marked as the one currently shown.
                seasonAnime.isCurrent = attr.isNotEmpty()
                listRelated.add(seasonAnime)
            }
            anime.related = listRelated
        }
        return anime
    }

    /**
     * Keeps only the first run of digits, so "Year 2019-2020" gives "2019"; input with no digits
     * gives an empty string.
     */
    fun extractDigits(input: String): String {
        val pattern = Pattern.compile("\\d+") // Regular expression to match digits
        val matcher = pattern.matcher(input)
        val digits = StringBuilder()
        return if (matcher.find()) {
            digits.append(matcher.group())
            return digits.toString()
        } else {
            ""
        }
    }

    /**
     * Reads the li items of the first div.ah-wf-le; each episode's number is the first digit run
     * of its text, kept as a string.
     */
    fun parseEpisodes(html: String): List<Episode> {
        val doc = Jsoup.parse(html)
        val listEp = doc.select("div.ah-wf-le").first()!!.select("li")

        // Collect data
        val episodes = mutableListOf<Episode>()
        for (ep in listEp) {
            val url = ep.selectFirst("a")!!.attr("href") // Find raw url
            val name = ep.text()
            val numberMatch = name.findMatchOrDefault("\\d+")
            episodes.add(Episode(url, numberMatch))
        }
        return episodes
    }


    /**
     * An entry that throws while parsing is printed and skipped, so the result can be shorter than
     * the number of matched cards, which the log line compares.
     */
    fun parseMovies(html: String): List<Anime> {
        val doc = Jsoup.parse(html)
        val elms = doc.select("div.ah-col-film")

        val movies = mutableListOf<Anime>()

        for (elm in elms) {
            try {
                val url = elm.selectFirst("a")!!.attr("href")
                val thumb = elm.selectFirst("img")!!.attr("src")
                var name = elm.selectFirst("span.name-film")!!.text()
                // Strips "Tổng Hợp" and any four-digit year in parentheses without trimming, so
                // "Name (2020)" becomes "Name ".
                name = name.replace("Tổng Hợp", "")
                // Create REGEX to match (2000) in name
                val regex = "\\(\\d{4}\\)".toRegex()
                name = name.replace(regex, "")
                val info = elm.selectFirst("span.number-ep-film")!!.text()
                val rate = elm.selectFirst("span.rate-point")?.text() ?: ""
                // Only info containing a slash, such as "1/10", counts as a series; any other info
                // text is stored as the movie's status.
                val isMovie = !info.contains("/")
                val anime = Anime(
                    id = url,
                    title = name,
                    thumbnail = thumb,
                    isMovie = isMovie,
                    rating = rate
                )
                if (!isMovie) {
                    val splitTotal = info.split("/") // Ex: 1/10
                    if (splitTotal.size == 2) {
                        try {
                            val numberEp = splitTotal[0].trim()
                            val numericEp = extractDigits(numberEp)
                            if (numericEp.isNotEmpty()) {
                                // extractDigits returns digits only, so "12" converts to 12 and an
                                // empty result leaves the count at 0.
                                val number = numericEp.toFloat().toInt()
                                anime.episodeCount = number
                            } else {
                                anime.episodeCount = 0
                            }
                        } catch (e: Exception) {
                            // If the current count cannot be converted, the total after the slash
                            // is used instead; if that also fails, the outer catch drops the
                            // entry.
                            anime.episodeCount = splitTotal[1].trim().toInt()

                        }
                        // The total is stored as the raw text after the slash, untrimmed.
                        anime.totalEpisodes = splitTotal[1]
                    }
                } else {
                    anime.status = info
                }
                movies.add(anime)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        LogUtil.logMessage("ParseMovies", "${elms.size} ${movies.size}")
        return movies
    }

    /**
     * Returns the href of the item right after the one whose class is exactly "active"; gives null
     * when the active item is last, none is active, or a selector fails.
     */
    fun parseNextPage(html: String): String? {
        val doc = Jsoup.parse(html)
        return try {
            val nextPage = doc.selectFirst("ul.pagination")!!.select("li")
            val size = nextPage.size
            var next: String? = null
            for (i in 0 until size) {
                if (nextPage[i].attr("class") == "active") {
                    if (i < size - 1) {
                        next = nextPage[i + 1].selectFirst("a")!!.attr("href")
                        break
                    }
                }
            }
            next
        } catch (e: Exception) {
            LogUtil.logMessage("Parser", "nextPage null")
            null
        }
    }

    /**
     * Removes strong children from the element in place, so the caller's element stays changed,
     * then returns the remaining text.
     */
    fun extractTitleText(element: Element): String {
        element.select("strong").remove()
        return element.text()
    }


}
