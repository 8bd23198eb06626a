package unnamed

import org.jsoup.Jsoup
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime

/**
 * Object class that can parse a list of items from a webpage.
 */
object AnimeListParser {

    /**
     * Extracts anime items from a webpage.
     *
     * @param html the raw HTML to parse the items from.
     */
    fun parseAnimeList(html: String): List<Anime> {
        // Filled as parsing goes, so items parsed before a failure are still returned.
        val items = mutableListOf<Anime>()

        try {
            val document = Jsoup.parse(html)
            val listItems = document.select("ul.items").select("li")
            for (item in listItems) {
                val url = GogoanimeApi.baseUrl + item.selectFirst("a")!!.attr("href").trim()
                // Drops parenthesised text, e.g. "Naruto (Dub)" becomes "Naruto"; the match is
                // greedy, so everything from the first "(" to the last ")" goes.
                val title = item.selectFirst("p.name")!!.text().replace("\\(.+\\)".toRegex(), "")
                    .trim()
                val img = item.selectFirst("img")!!.attr("src")
                // A missing released paragraph or no four-digit match gives an empty year, never
                // null.
                val released = item.selectFirst("p.released")?.text()?.let { text -> text.findMatchOrDefault("\\d{4}") } ?: ""
                val anime = Anime(
                    url,
                    title,
                    img,
                    title.contains("Movie"),
                    "",
                    year = released,
                    animeSource = AnimeSource.GOGOANIME
                )
                items.add(anime)
            }

        } catch (ex: Exception) {
            logException(ex)
        }

        return items
    }

    /**
     * Extracts the URL of the next page of items from a webpage.
     *
     * @param html the raw HTML to parse the URL from.
     * @return the URL of the next page of items, or null if there is none.
     */
    fun findNextPageUrl(html: String): String? {
        try {
            val document = Jsoup.parse(html)
            // The next page is the item right after the one whose class is exactly "selected"; no
            // such item, or none after it, gives null.
            val navBar = document.select("ul.pagination-list").select("li")
            val count = navBar.size
            if (count > 0) {
                var i = 0
                do {
                    val element = navBar[i++]
                    if (element.attr("class") == "selected") {
                        if (i < navBar.size) {
                            val nextElement = navBar[i]
                            return nextElement.selectFirst("a")!!.attr("href")
                        }
                        return null
                    }
                } while (i < count)

                return null
            }
            return null
        } catch (ex: Exception) {

        }
        // Any parse failure is reported as no next page.
        return null
    }
}
