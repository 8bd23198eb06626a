/*
 * Scrapes one anime site through the Gogoanimetube API. Search results and detail pages are parsed
 * with Jsoup into Anime and Episode models. Each episode's watch page lists server options, and
 * each option's player response is pushed to an Rx emitter as a LinkPlay list. loadDetail fills
 * anime.episodes and loadListEpisodeSync only returns them, so details must be loaded before
 * episodes are listed. Each step logs and swallows exceptions, returning whatever it has
 * collected.
 */
package unnamed

import io.reactivex.Emitter
import org.jsoup.Jsoup
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

class Gogoanime2Loader : AnimeLoader() {

    override fun searchSync(keyword: String): List<Anime> {
        val animeList = mutableListOf<Anime>()
        try {
            // Lowercases the keyword and joins words with '+', so "One Piece" becomes "one+piece".
            val resp = Gogoanimetube.instance.search(keyword.lowercase().replace(" ", "+"))
            val doc = Jsoup.parse(resp.executeForBody())
            val divs = doc.select("div.bl-box")
            for (div in divs) {
                // A box without a link throws, which ends the loop but keeps the results collected
                // before it.
                val a = div.selectFirst("a")!!
                val link = a.attr("href")
                var title = a.attr("title")
                // Dub status is read before the parenthetical is removed, so "Naruto (Dub)" is
                // marked dub and titled "Naruto"; the greedy match also removes any text between
                // two parentheticals.
                val isDub = title.trim().lowercase().contains("dub")
                title = title.trim().replace(Regex("\\(.+\\)"), "").trim()
                animeList.add(Anime(
                    link, title, "", false, "",
                    animeSource = getAnimeSource(), isDub = isDub
                ))
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return animeList
    }

    override fun loadDetail(anime: Anime): Anime {
        try {
            val document = Jsoup.parse(
                Gogoanimetube.instance.detail(anime.id).executeForBody()
            )
            val animeDetailTags = document.select("div.animeDetail-tags").text()
            // Anything not tagged "Series" counts as a movie, and the year is the first four-digit
            // run in the tags.
            anime.isMovie = !animeDetailTags.contains("Series")
            anime.year = animeDetailTags.findMatchOrDefault("\\d{4}")
            val episodes = mutableListOf<Episode>()
            val elements = document.select("div#list_all_ep").select("a")
            for (el in elements) {
                val link = el.attr("href")
                val linkText = el.text()
                val number = linkText.findGroupOrDefault("Episode\\s(\\d+)", 1)
                // Takes the digits after "Episode " and then the part starting at a nonzero digit,
                // so "Episode 05" yields "5".
                episodes.add(Episode(link, number.findMatchOrDefault("[1-9]\\d*")))
            }
            anime.episodes = episodes
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return anime
    }

    override fun loadListEpisodeSync(anime: Anime, keyword: String?): List<Episode> {
        return anime.episodes
    }

    override fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            val body = Gogoanimetube.instance.watchPage(episode.id, anime.id).executeForBody()
            // The ctk token is the quoted value after "ctk" in the page, and every player request
            // sends it.
            val ctk = body.findGroupOrDefault("ctk[^']+'([^']+)", 1)
            val doc = Jsoup.parse(body)
            val select = doc.select("select.form-control")
            val options = select.select("option")
            for (opt in options) {
                val sv = opt.attr("sv")
                val value = opt.attr("value")
                // Each option's sv and the ep query parameter of its value pick one server;
                // servers are fetched one by one, so the emitter may get several single-link
                // lists.
                val ep = value.findGroupOrDefault("ep=([^&]+)", 1)
                fetchVideoLinks(sv, ep, ctk, episode.id, emitter)
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }

    override fun getAnimeSource() = AnimeSource.GOGOANIME2

    fun fetchVideoLinks(sv: String, ep: String, ctk: String, key: String, emitter: Emitter<List<LinkPlay>>) {
        try {
            val resp = Gogoanimetube.instance.player(sv, ep, ctk)
            // A null body throws and is logged, so that server emits nothing and the loop goes on.
            val obj = resp.execute().body()!!
            val value = obj.getString("value")
            // The player JSON's value field holds HTML, and the iframe src in it becomes the
            // playable URL, keyed by the episode id.
            val videoUrl = value.findGroupOrDefault("<iframe.+src=\"([^\"]+)", 1)
            emitter.onNext(listOf(LinkPlay(
                url = videoUrl,
                name = "[" + getAnimeSource().getAnimeSourceCode() + "][VOD]",
                isPlayable = true,
                key = key
            )))
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }
}
