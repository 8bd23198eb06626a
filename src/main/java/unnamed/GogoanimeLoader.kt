/*
 * Scrapes GogoanimeApi pages. searchSync parses the results list, and loadDetail fills the movie
 * flag, year and episodes from the anime page. loadListEpisodeSync returns those stored episodes,
 * so it needs loadDetail to have run first. loadLinkPlaySync emits a single list of server links.
 */
package unnamed

import io.reactivex.Emitter
import org.jsoup.Jsoup
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

/**
 * Loader of GOGOANIME on GogoanimeApi. The search reads the list format of AnimeListParser; the
 * detail and the episode page read the markup that the site's family (Gogoanime2Loader,
 * Anime7Loader) reads: the tags and episode list, and the servers' data-video links.
 */
class GogoanimeLoader : AnimeLoader() {

    override fun getAnimeSource(): AnimeSource = AnimeSource.GOGOANIME

    override fun searchSync(keyword: String): List<Anime> =
        try {
            AnimeListParser.parseAnimeList(GogoanimeApi.getApi().search(keyword).executeForBody())
        } catch (e: Exception) {
            LogUtil.logException(e)
            emptyList()
        }

    override fun loadDetail(anime: Anime): Anime {
        try {
            val document = Jsoup.parse(GogoanimeApi.getApi().pageSync(anime.id).executeForBody())
            val tags = document.select("div.animeDetail-tags").text()
            // Tag text without "Series" marks a movie, and the first run of four digits becomes
            // the year.
            anime.isMovie = !tags.contains("Series")
            anime.year = tags.findMatchOrDefault("\\d{4}")
            anime.episodes = document.select("div#list_all_ep a").map {
                // The number is the digits after "Episode " with leading zeros cut, so "Episode
                // 05" gives 5.
                Episode(it.attr("href"), it.text().findGroupOrDefault("Episode\\s(\\d+)", 1).findMatchOrDefault("[1-9]\\d*"))
            }.toMutableList()
        } catch (e: Exception) {
            // On failure the anime is returned with whatever fields were set before the error.
            LogUtil.logException(e)
        }
        return anime
    }

    override fun loadListEpisodeSync(anime: Anime, episodeName: String?): List<Episode> = anime.episodes

    override fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            val document = Jsoup.parse(GogoanimeApi.getApi().pageSync(episode.id, anime.id).executeForBody())
            emitter.onNext(document.select("[data-video]").map {
                // Protocol-relative links such as //host/path get an https: prefix.
                val link = it.attr("data-video").let { url -> if (url.startsWith("//")) "https:$url" else url }
                LinkPlay(link, "[${getAnimeSource().getAnimeSourceCode()}][${it.text()}]", isPlayable = true, isDubbed = anime.isDub)
            })
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }
}
