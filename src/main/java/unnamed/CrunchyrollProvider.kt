package unnamed

import io.reactivex.Emitter
import java.net.URL
import java.util.Locale
import java.util.regex.Pattern
import org.json.JSONObject
import org.jsoup.Jsoup
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.api.Zone
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

class CrunchyrollProvider : AnimeLoader() {
    private val cacheTtlMillis = 24 * 60 * 60 * 1000L
    private val keyCacheDataSearch = "CRUNCHYROLL_DATA"
    private val keyLastTimeCacheDataSearch = "CRUNCHYROLL_DATA_CREATE_AT"

    override fun getAnimeSource(): AnimeSource = AnimeSource.CRUNCHYROLL

    override fun loadListEpisodeSync(anime: Anime, path: String?): List<Episode> {
        val episodes = mutableListOf<Episode>()
        try {
            val data = CrunchyrollApiProvider.getApi().getPage(anime.id).execute().body()!!.string()
            Jsoup.parse(data)
                .select("li.season")
                .select("li.group-item")
                .forEach { element ->
                    val episodePath = CrunchyrollApiProvider.baseUrl + element.selectFirst("a")!!.attr("href")
                    val epTitle = element.selectFirst("span.series-title")!!.text()
                    val epNumber = epTitle.findGroupOrDefault("Episode\\s(\\d+)", 1)
                    val episode = Episode(episodePath, epNumber)
                    episodes.add(episode)
                }
        } catch (exception: Exception) {
            LogUtil.logException(exception)
        }
        return episodes
    }


    override fun isSameYear(rawAnime: Anime, anime: Anime): Boolean {
        return true
    }

    override fun loadDetail(anime: Anime): Anime {
        return anime
    }

    override fun searchSync(keyword: String): List<Anime> {
        var animes = if (isCacheExpired()) {
            val items = mutableListOf<Anime>()
            try {
                val data = CrunchyrollApiProvider.getApi().getSearchCandidates().execute().body()!!.string()
                val matchData = data.findMatchOrDefault("\\{.+\\}")
                val jsonObject = JSONObject(matchData)
                val jsonArray = jsonObject.getJSONArray("data")
                var index = 0
                val length: Int = jsonArray.length()
                while (index < length) {
                    val anime = run {
                        val item: JSONObject = jsonArray.getJSONObject(index)
                        val path = CrunchyrollApiProvider.baseUrl + item.getString("link")
                        val title = item.getString("name")
                        val isMovie = item.getString("type") != "Series"
                        val id = item.getString("id")
                        Anime(
                            path,
                            title,
                            "",
                            isMovie,
                            "",
                            path = id,
                            animeSource = getAnimeSource()
                        )
                    }
                    index++
                    items.add(anime)
                }
            } catch (exception: Exception) {
                LogUtil.logException(exception)
            }
            if (items.isNotEmpty()) {
                cacheSearchResults(items)
            }
            items
        } else {
            getCachedAnimes()
        }
        animes = animes.filter { it: Anime ->
            it.title
                .lowercase(Locale.ROOT)
                .contains(keyword.lowercase(Locale.ROOT))
        }
        return animes
    }

    override fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            val data =
                CrunchyrollApiProvider.getApi().getPage(episode.id, anime.id).execute().body()!!.string()
            val streams: JSONObject? = JSONObject(data.findGroupOrDefault("config.media[^\\{]+(\\{.+\\})", 1))
            streams?.run {
                val streams = this.getJSONArray("streams")
                val subtitles = this.getJSONArray("subtitles")
                var index = 0
                val length: Int = streams.length()
                while (index < length) {
                    val stream = streams.getJSONObject(index)
                    val subtitle = stream.getString("hardsub_lang")
                    val format = stream.getString("format")
                    if (matchesLanguage(subtitle)) {
                        if (format.contains("hls") && !format.contains("drm")) {
                            val url = stream.getString("url")
                            emitHlsLinks(url, episode.id, emitter)
                        }
                    }
                    index++
                }
            }
        } catch (exception: Exception) {
            LogUtil.logException(exception)
        }
    }

    /**
     * get animes from local cache
     */
    private fun getCachedAnimes(): List<Anime> {
        return PaperCache.get(keyCacheDataSearch, mutableListOf<Anime>())
    }

    /**
     * check if local cache is expired
     */
    private fun isCacheExpired(): Boolean {
        val currentTime = System.currentTimeMillis()
        val cacheTimeStored = PaperCache.get(keyLastTimeCacheDataSearch, 0L)
        return (currentTime - cacheTimeStored!!) > cacheTtlMillis
    }

    /**
     * put data into local cache
     */
    private fun cacheSearchResults(animes: List<Anime>) {
        PaperCache.put(keyCacheDataSearch, animes)
        PaperCache.put(keyLastTimeCacheDataSearch, System.currentTimeMillis())
    }

    private fun matchesLanguage(subtitle: String): Boolean {
        val zone = ZoneProvider.getZone()
        return when (zone) {
            Zone.SPANISH -> subtitle.contains("esLA|esES".toRegex())
            Zone.PORTUGAL -> subtitle == "ptBR"
            else -> subtitle == "enUS"
        }
    }

    private fun emitHlsLinks(
        masterPlaylistUrl: String,
        path: String,
        emitter: Emitter<List<LinkPlay>>
    ) {
        try {
            val data = CrunchyrollApiProvider.getApi().getPage(masterPlaylistUrl, path).execute().body()!!
                .string()
            val resolutionPattern = Pattern.compile("#EXT-X-STREAM-INF.+RESOLUTION=\\d+x(\\d+).*\\n(.+)")
            val resolutionMatcher = resolutionPattern.matcher(data)
            val linkPlays = mutableListOf<LinkPlay>()
            while (resolutionMatcher.find()) {
                val quality = (resolutionMatcher.group(1)).toInt()
                val hlsUrl = URL(URL(masterPlaylistUrl), resolutionMatcher.group(2)).toString()
                val source = "[${getAnimeSource().getAnimeSourceCode()}][HLS]"
                val linkPlay = LinkPlay(hlsUrl, source, quality, isHls = true, path = path)
                linkPlays.add(linkPlay)
            }
            emitter.onNext(linkPlays)
        } catch (exception: Exception) {
            LogUtil.logException(exception)
        }

    }
}
