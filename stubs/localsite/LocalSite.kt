// Small working replacement for the anime site the start reads (gogoanime and its ajax host), which
// cannot be reached here. It serves, from a catalogue file (stubs/localsite/catalogue.json), the pages
// in the markup the app parses: the recent-release, popular and movie lists (AnimeListParser's
// "ul.items" with "ul.pagination-list"), each anime's page (GogoanimeLoader's tags and episode
// list), the site's front page (Splash's reachability check), and the MyAnimeList pages of the rank tab
// and the categories page (the top list, a "Seasons" section with one season a year, each season's list).
package localsite

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class LocalSite(catalogue: File) {

    class Entry(val slug: String, val title: String, val released: Int, val type: String, val episodes: Int, val lists: List<String>)

    private val entries: List<Entry> = JsonParser.parseString(catalogue.readText()).asJsonObject
        .getAsJsonArray("anime").map { it.asJsonObject }.map { o ->
            Entry(
                o.get("slug").asString, o.get("title").asString, o.get("released").asInt, o.get("type").asString,
                o.get("episodes").asInt, o.getAsJsonArray("lists").map { it.asString }
            )
        }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The site's address on this machine, e.g. http://127.0.0.1:40123 */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): LocalSite {
        server.createContext("/") { handle(it) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val page = Regex("(?:^|&)page=(\\d+)").find(exchange.requestURI.rawQuery ?: "")?.groupValues?.get(1)?.toInt() ?: 1
        val body = when {
            path == "/" -> "<html><body><h1>Local anime site</h1></body></html>"
            path == "/ajax/page-recent-release.html" -> listPage("recent", page)
            path == "/popular.html" -> listPage("popular", page)
            path == "/anime-movies.html" -> listPage("movies", page)
            path.startsWith("/category/") -> entries.firstOrNull { it.slug == path.removePrefix("/category/") }?.let { detailPage(it) }
            path == "/topanime.php" -> topPage()
            path == "/anime.php" -> seasonsPage()
            path.startsWith("/anime/season/") -> seasonPage(path.removePrefix("/anime/season/").toIntOrNull() ?: 0)
            else -> null
        }
        val bytes = (body ?: "<html><body>Not found</body></html>").toByteArray()
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        if (exchange.requestMethod == "HEAD") {
            exchange.sendResponseHeaders(if (body != null) 200 else 404, -1)
        } else {
            exchange.sendResponseHeaders(if (body != null) 200 else 404, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        exchange.close()
    }

    private fun listPage(list: String, page: Int): String {
        val all = entries.filter { list in it.lists }
        val pages = maxOf(1, (all.size + PAGE_SIZE - 1) / PAGE_SIZE)
        val items = all.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).joinToString("\n") {
            """<li><div class="img"><a href="/category/${it.slug}" title="${it.title}"><img src="" alt="${it.title}"></a></div>
<p class="name"><a href="/category/${it.slug}" title="${it.title}">${it.title}</a></p>
<p class="released">Released: ${it.released}</p></li>"""
        }
        val pagination = (1..pages).joinToString("") { n ->
            """<li${if (n == page) " class=\"selected\"" else ""}><a href="?page=$n">$n</a></li>"""
        }
        return """<html><body><ul class="pagination-list">$pagination</ul>
<div class="last_episodes"><ul class="items">
$items
</ul></div></body></html>"""
    }

    private fun detailPage(entry: Entry): String {
        val episodes = (1..entry.episodes).joinToString("\n") {
            """<a href="/${entry.slug}-episode-$it">Episode $it</a>"""
        }
        return """<html><body><div class="anime_info_body"><h1>${entry.title}</h1>
<div class="animeDetail-tags">${entry.type} ${entry.released}</div></div>
<div id="list_all_ep">
$episodes
</div></body></html>"""
    }

    /**
     * Scores here come from rank, not from any rating: the first top-listed entry gets 9.0 and the
     * second 8.9, falling 0.1 per rank, and every image has an empty data-src.
     */
    private fun topPage(): String = entries.filter { "top" in it.lists }.mapIndexed { rank, it ->
        """<tr class="ranking-list"><td><a href="/category/${it.slug}"><img data-src=""></a><h3>${it.title}</h3>
<div class="information">${if (it.type == "Movie") "Movie" else "TV"} (${it.episodes} eps)</div><span class="score-label">${9 - rank * 0.1}</span></td></tr>"""
    }.joinToString("\n", "<html><body><table>", "</table></body></html>")

    /**
     * Seasons here are whole years: each distinct release year, in ascending order, becomes one
     * link, so a year holds exactly one season.
     */
    private fun seasonsPage(): String = entries.map { it.released }.distinct().sorted().joinToString("",
        """<html><body><div class="anime-manga-search"><div class="normal_header">Seasons</div><div class="genre-link">""",
        "</div></div></body></html>") { """<a class="genre-name-link" href="/anime/season/$it">Year $it</a>""" }

    /**
     * Every entry of a season gets the same fixed score of 8.0 and an empty image.
     */
    private fun seasonPage(year: Int): String = entries.filter { it.released == year }.joinToString("\n", "<html><body>", "</body></html>") {
        """<div class="seasonal-anime"><a class="link-title" href="/category/${it.slug}">${it.title}</a><div class="eps">${it.episodes} eps</div>
<img data-src=""><span class="remain-time">${it.released}</span><div class="info">${if (it.type == "Movie") "Movie" else "TV"}</div><span class="score">8.0</span></div>"""
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
