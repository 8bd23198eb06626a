/*
 * Turns the site's responses into the app's models. searchSync parses the JSON object in the
 * search response, and loadListEpisodeSync scrapes episode links and numbers from the anime page.
 * loadLinkPlaySync reads the episode's streams, fetches each matching HLS master playlist and
 * emits one LinkPlay per variant. Each method logs its failure and keeps whatever it had gathered
 * before it.
 */
package unnamed

import io.reactivex.Emitter
import java.net.URL
import org.json.JSONObject
import org.jsoup.Jsoup
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.api.Zone
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

/**
 * Loader of CRUNCHYROLLFREE on CrunchyrollClient. The site reads as CrunchyrollProvider reads
 * its family: search candidates {"data": [{link, name, type, id}]} (here searched by the site),
 * the season's episode items, and the HLS streams (in the zone's language) of the episode
 * page's media config.
 */
class CrunchyrollfreeLoader : AnimeLoader() {

    override fun getAnimeSource(): AnimeSource = AnimeSource.CRUNCHYROLLFREE

    /**
     * Always true, so no candidate is rejected for its year.
     */
    override fun isSameYear(rawAnime: Anime, anime: Anime) = true

    override fun searchSync(keyword: String): List<Anime> {
        val animes = ArrayList<Anime>()
        try {
            // The span from the first { to the last } of the body is parsed as JSON, and any text
            // around it is dropped. A failure partway through the array keeps the items added
            // before it.
            val data = JSONObject(CrunchyrollClient.getApi().search(keyword).executeForBody().findMatchOrDefault("\\{.+\\}")).getJSONArray("data")
            for (index in 0 until data.length()) {
                val item = data.getJSONObject(index)
                // The fourth argument is true unless type is exactly "Series"; the item's id
                // becomes path.
                animes.add(Anime(CrunchyrollClient.BASE_URL + item.getString("link"), item.getString("name"), "",
                    item.getString("type") != "Series", "", path = item.getString("id"), animeSource = getAnimeSource()))
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return animes
    }

    /**
     * No detail page is fetched; the anime is returned as given.
     */
    override fun loadDetail(anime: Anime): Anime = anime

    override fun loadListEpisodeSync(anime: Anime, episodeName: String?): List<Episode> {
        val episodes = ArrayList<Episode>()
        try {
            for (element in Jsoup.parse(CrunchyrollClient.getApi().page(anime.id).executeForBody()).select("li.season li.group-item")) {
                // Takes the digits after "Episode ", so "Episode 12" gives 12. A missing span or
                // link throws, which ends the loop with the episodes found so far.
                val number = element.selectFirst("span.series-title")!!.text().findGroupOrDefault("Episode\\s(\\d+)", 1)
                episodes.add(Episode(CrunchyrollClient.BASE_URL + element.selectFirst("a")!!.attr("href"), number))
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return episodes
    }

    override fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            val data = CrunchyrollClient.getApi().page(episode.id, anime.id).executeForBody()
            val streams = JSONObject(data.findGroupOrDefault("config.media[^\\{]+(\\{.+\\})", 1)).getJSONArray("streams")
            for (index in 0 until streams.length()) {
                val stream = streams.getJSONObject(index)
                val format = stream.getString("format")
                val language = stream.getString("hardsub_lang")
                // Only streams whose hardsub language fits the zone, and whose format is HLS
                // without drm, are fetched. Each one gives its own onNext call, so the emitter may
                // get several lists or none.
                val fits = when (ZoneProvider.getZone()) {
                    Zone.SPANISH -> language.contains("esLA|esES".toRegex())
                    Zone.PORTUGAL -> language == "ptBR"
                    else -> language == "enUS"
                }
                if (fits && format.contains("hls") && !format.contains("drm")) {
                    val playlist = CrunchyrollClient.getApi().page(stream.getString("url"), episode.id).executeForBody()
                    // Each match pairs the height from RESOLUTION with the URI on the next line,
                    // so RESOLUTION=1280x720 gives quality 720. The URI is resolved against the
                    // stream URL, which makes relative entries absolute.
                    val variants = "#EXT-X-STREAM-INF.+RESOLUTION=\\d+x(\\d+).*\\n(.+)".toRegex().findAll(playlist)
                    emitter.onNext(variants.map {
                        LinkPlay(URL(URL(stream.getString("url")), it.groupValues[2]).toString(), "[${getAnimeSource().getAnimeSourceCode()}][HLS]", it.groupValues[1].toInt(), isHls = true, path = episode.id)
                    }.toList())
                }
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }
}
