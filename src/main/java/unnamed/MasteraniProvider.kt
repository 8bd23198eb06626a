package unnamed

import io.reactivex.Emitter
import org.json.JSONArray
import org.jsoup.Jsoup
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

class MasteraniProvider : AnimeLoader() {

    override fun getAnimeSource(): AnimeSource = AnimeSource.MASTERANI

    override fun loadListEpisodeSync(anime: Anime, path: String?): List<Episode> {
        val episodes = mutableListOf<Episode>()
        try {
            val data = MasteraniApiProvider.getApi().getPage(anime.id).execute().body()!!.string()
            Jsoup.parse(data)
                .select("div.season")
                .select("a")
                .forEach { element ->
                    val epPath = element.attr("href")
                    val epTitle = element.text()
                    val epNumber = epTitle.findGroupOrDefault("Episode\\s(\\d+)", 1).findMatchOrDefault("[1-9]\\d*")
                    val episode = Episode(epPath, epNumber)
                    episodes.add(episode)
                }
        } catch (exception: Exception) {
            LogUtil.logException(exception)
        }
        return episodes
    }

    override fun loadDetail(anime: Anime): Anime {
        return anime
    }

    override fun searchSync(keyword: String): List<Anime> {
        val items = mutableListOf<Anime>()
        try {
            val data = MasteraniApiProvider.getApi().search(keyword).execute().body()!!.string()
            Jsoup.parse(data)
                .select("div.movie-img")
                .forEach { element ->
                    val animePath = element.selectFirst("a")!!.attr("href")
                    val animeTitle = element.selectFirst("div.movie-title")!!.text()
                    val year = animeTitle.findGroupOrDefault("\\((\\d{4})\\)", 1)
                    val title = animeTitle.replace("\\(.+\\)".toRegex(), "").trim()
                    val item = Anime(animePath, title, "", false, "", year = year, animeSource = getAnimeSource())
                    items.add(item)
                }
        } catch (exception: Exception) {
            LogUtil.logException(exception)
        }
        return items
    }

    override fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            val epPageData = MasteraniApiProvider.getApi().getPage(episode.id, anime.id).execute().body()!!
                .string()
            val sourcePageUrl = Jsoup.parse(epPageData).selectFirst("iframe")!!.attr("src")
            if (sourcePageUrl.contains("hideiframe")) {
                val sourcePageData =
                    MasteraniApiProvider.getApi().getPage(sourcePageUrl, episode.id).execute().raw().request
                        .url.toUrl().toString()
                val masteraniLink = LinkPlay(
                    sourcePageData,
                    "[${getAnimeSource().getAnimeSourceCode()}][${sourcePageData.extractDomainCode()}]",
                    isPlayable = true
                )
                emitter.onNext(listOf(masteraniLink))
            } else {
                val gogoLink = LinkPlay(
                    sourcePageUrl,
                    "[${getAnimeSource().getAnimeSourceCode()}][${sourcePageUrl.extractDomainCode()}]",
                    isPlayable = true
                )
                emitter.onNext(listOf(gogoLink))
                if (sourcePageUrl.contains("gogo-stream")) {
                    val sourceLinkPageData =
                        MasteraniApiProvider.getApi().getPage(sourcePageUrl, episode.id).execute().body()!!
                            .string()
                    Jsoup.parse(sourceLinkPageData)
                        .select("li.linkserver")
                        .forEach { element ->
                            val sourceLink = element.attr("data-video")
                            if (sourceLink.contains("gogo-play")) {
                                extractSources(sourceLink, sourcePageUrl, emitter)
                            } else {
                                val link = LinkPlay(
                                    sourceLink,
                                    "[${getAnimeSource().getAnimeSourceCode()}][${sourceLink.extractDomainCode()}]",
                                    isPlayable = true
                                )
                                emitter.onNext(listOf(link))
                            }
                        }
                }
            }
        } catch (exception: Exception) {
            LogUtil.logException(exception)
        }
    }

    private fun extractSources(
        url: String,
        referer: String,
        emitter: Emitter<List<LinkPlay>>
    ) {
        try {
            val data = Kickassanime.instance.pageSync(url, referer).execute().body()!!.string()
            val sourcesJson = data.findGroupOrDefault("sources:(\\[.+\\])", 1)
                .replace("},]", "}]")
                .replace("'", "\"")
                .replace("file:", "\"file\":")
                .replace("label:", "\"label\":")

            val linkPlays = mutableListOf<LinkPlay>()
            val episodesJsonObject = JSONArray(sourcesJson)
            var index = 0
            val length = episodesJsonObject.length()
            while (index < length) {
                val item = episodesJsonObject.getJSONObject(index)
                val sourceUrl = item.getString("file")
                val source = "[${getAnimeSource().getAnimeSourceCode()}][EB]"
                val linkPlay = LinkPlay(sourceUrl, source)
                linkPlays.add(linkPlay)
                index++
            }
            emitter.onNext(linkPlays)
        } catch (exception: Exception) {
            LogUtil.logException(exception)
        }

    }
}
