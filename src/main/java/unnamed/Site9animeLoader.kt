/*
 * Scrapes the site through NineAnimeApi. The search reads the HTML carried in a JSON reply, the
 * anime page gives the Episode links, and the episode page lists servers. Each server goes to the
 * emitter as its own one-item list. Each step logs and swallows exceptions, so a failure gives an
 * empty or partial result. loadDetail returns the anime unchanged, so later calls use the href
 * from search as the page id.
 */
package unnamed

import io.reactivex.Emitter
import org.json.JSONObject
import org.jsoup.Jsoup
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

/**
 * Loader of SITE_9ANIME on NineAnimeApi. Its ajax search answers {"html": ...}; the search, the
 * episode list and the servers are read as AnimeflixSource reads the same site template.
 */
class Site9animeLoader : AnimeLoader() {

    override fun getAnimeSource(): AnimeSource = AnimeSource.SITE_9ANIME

    override fun searchSync(keyword: String): List<Anime> {
        val animes = ArrayList<Anime>()
        try {
            val html = Jsoup.parse(JSONObject(NineAnimeApi.getService().search(keyword).executeForBody()).getString("html"))
            for (element in html.select("a")) {
                // The !! throws when a link has no h3.film-name, and the catch then ends the whole
                // search with the entries added so far.
                val title = element.selectFirst("h3.film-name")!!.text()
                val metaText = element.select("div.film-infor").text()
                // Parenthesised parts are cut from the title, e.g. "Name (Dub)" gives "Name".
                // isDub is read from the uncut title. The year is the first four digits in the
                // meta text, or "".
                animes.add(Anime(
                    element.attr("href"), title.replace("\\(.+\\)".toRegex(), "").trim(), "", !metaText.contains("TV"), "",
                    year = metaText.findMatchOrDefault("\\d{4}"), animeSource = getAnimeSource(), isDub = title.contains("Dub")
                ))
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return animes
    }

    override fun loadDetail(anime: Anime): Anime = anime

    override fun loadListEpisodeSync(anime: Anime, episodeName: String?): List<Episode> {
        val episodes = ArrayList<Episode>()
        try {
            for (element in Jsoup.parse(NineAnimeApi.getService().pageSync(anime.id).executeForBody()).select("a.eps-item")) {
                // The number is the first run of digits not starting with 0, e.g. "Ep 012" gives
                // "12".
                episodes.add(Episode(element.attr("href"), element.text().findMatchOrDefault("[1-9]\\d*"), isDub = anime.isDub))
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return episodes
    }

    override fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            val html = Jsoup.parse(NineAnimeApi.getService().pageSync(episode.id, anime.id).executeForBody())
            for (element in html.select("div#servers-list li.nav-item a")) {
                val name = "[${getAnimeSource().getAnimeSourceCode()}][${element.text()}]"
                emitter.onNext(listOf(LinkPlay(element.attr("data-embed"), name, referer = episode.id, isPlayable = true, isDubbed = episode.isDub)))
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }
}
