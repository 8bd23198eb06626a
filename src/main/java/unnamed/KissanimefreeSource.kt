/*
 * Scrapes one anime site through Kissanimefree.instance. searchSync already sets the movie flag
 * and the year, so loadDetail returns its input unchanged. loadListEpisodeSync reads two ids from
 * the anime page and requests the episode list with them, and loadLinkPlaySync emits one link per
 * mirror option. Errors are caught and logged, which leaves partial or empty results.
 */
package unnamed

import io.reactivex.Emitter
import org.jsoup.Jsoup
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

class KissanimefreeSource : AnimeLoader() {

    override fun getAnimeSource(): AnimeSource {
        return AnimeSource.KISSANIMEFREE
    }

    override fun loadListEpisodeSync(anime: Anime, url: String?): List<Episode> {
        val episodes = mutableListOf<Episode>()
        try {
            val doc = Kissanimefree.instance.pageSync(anime.id).execute().body()!!.string()
            // The div.body element carries the id-info and id-episode attributes that the episode
            // request needs. If it is missing, the code throws and the result is an empty list.
            val elemEpisode = Jsoup.parse(doc).selectFirst("div.body")
            val idInfo = elemEpisode!!.attr("id-info")
            val idEp = elemEpisode!!.attr("id-episode")
            val docEp = Kissanimefree.instance.loadEpisodes(idInfo, idEp, anime.id).execute().body()!!.string()
            val elements = Jsoup.parse(docEp).select("a")
            for (element in elements) {
                val href = element.attr("href")
                val text = element.text()
                // The same rule applies here: the first run of digits not starting with zero, so
                // "Ep 01" gives "1".
                val numberEp = findMatchOrDefault(text, "[1-9]\\d*")
                episodes.add(Episode(href, numberEp))
            }
        } catch (ex: Exception) {
            LogUtil.logException(ex)
        }
        return episodes
    }

    override fun searchSync(keyword: String): List<Anime> {
        val listAnime = mutableListOf<Anime>()
        try {
            val doc = Kissanimefree.instance.search(keyword.lowercase()).execute().body()!!.string()
            val elements = Jsoup.parse(doc).select("div.item")
            for (element in elements) {
                val link = element.selectFirst("a")!!.attr("href")
                // Every "TV" substring and any parenthesized text are removed, so "Foo TV (Dub)"
                // becomes "Foo".
                val name = element.select("h3").text()
                    .replace("TV", "")
                    .replace("\\(.+\\)".toRegex(), "").trim()
                val infoVideo = element.select("p.subtitle").text()
                // A subtitle such as "TV 2019" marks a series with year "2019". A subtitle without
                // "TV" marks a movie.
                val isMovie = !infoVideo.contains("TV")
                val date = findMatchOrDefault(infoVideo, "\\d{4}")
                listAnime.add(Anime(link, name, "", isMovie, "", year = date, animeSource = getAnimeSource()))
            }
        } catch (ex: Exception) {
            LogUtil.logException(ex)
        }
        return listAnime
    }

    override fun loadDetail(anime: Anime): Anime {
        return anime
    }

    override fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            val doc = Kissanimefree.instance.pageSync(episode.id, anime.id)
                .execute().body()!!.string()
            val elements = Jsoup.parse(doc)
                .select("select.mirror-selector")
                .select("option")
            for (element in elements) {
                val link = element.attr("data-video")
                // Names take the form "[<source code>][<domain code>]", with the domain code
                // derived from the link.
                val name = "[" + getAnimeSource().getAnimeSourceCode() + "][" + extractDomainCode(link) + "]"
                val linkPlay = LinkPlay(link, name, isPlayable = true)
                // Each mirror is emitted as its own one-element list as soon as it is read.
                emitter.onNext(listOf(linkPlay))
            }
        } catch (ex: Exception) {
            LogUtil.logException(ex)
        }
    }
}
