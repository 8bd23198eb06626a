/*
 * Scrapes an anime site through Animekisa.instance. searchSync turns search-result anchors into
 * Anime entries. loadDetail fetches a title page to fill in the year and the episode list, and
 * loadListEpisodeSync only returns what loadDetail stored, so loadDetail has to run first to get
 * real episodes. loadLinkPlaySync scans an episode page for player URLs and pushes each one to an
 * emitter. Network and parse failures are logged and swallowed, so callers get partial or empty
 * results instead of exceptions.
 */
package unnamed

import io.reactivex.Emitter
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

class AnimekisaSource : AnimeLoader() {

    /**
     * The url argument is ignored; the result is whatever loadDetail last stored, or the anime's
     * initial list if it never ran.
     */
    override fun loadListEpisodeSync(anime: Anime, url: String?): List<Episode> {
        return anime.episodes
    }

    /**
     * Returns every result parsed before a failure: an anchor without div.similardd throws from
     * the !! and ends the loop, but earlier entries are kept.
     */
    override fun searchSync(keyword: String): List<Anime> {
        val animes = ArrayList<Anime>()
        try {
            val page = Jsoup.parse(
                executeForBody(
                    Animekisa.instance.search(keyword.lowercase())
                )
            )
            val list = page.select("a.an")
            for (element in list) {
                val url = Animekisa.baseUrl() + element.attr("href")
                val title = element.selectFirst("div.similardd")!!.text()
                // For example, "Naruto Dubbed" gives isDubbed true and cleanTitle "Naruto". Every
                // occurrence of "Dubbed" is removed, not only a trailing one.
                val isDubbed = title.contains("Dubbed")
                val cleanTitle = title
                    .replace("Dubbed", "").trim()
                // The match is case-sensitive: "Bleach Movie 2" sets the flag, but "bleach movie"
                // does not.
                val flag = Regex("Movie|Special").containsMatchIn(cleanTitle)
                val source = getAnimeSource()
                val anime = Anime(url,cleanTitle,"",flag,"",
                    animeSource = source, isDub = isDubbed)
                animes.add(anime)
            }
        } catch (e: Exception) {
            logException(e)
        }
        return animes
    }

    // Reads the start year from AniList, using the AniList id linked on the page
    fun fetchYear(document: Document): String {
        var year = ""
        try {
            // A missing info box or a missing matching link throws from !!, and the catch then
            // leaves the year empty.
            val itemDd = document.selectFirst("div.infodesbox")
            val href = itemDd!!.selectFirst("a[href~=anilist]")!!
                .attr("href")
            // An href containing "anime/21" captures "21". The request is sent only when this
            // capture is non-empty.
            val animeId = href.findGroupOrDefault("anime\\/(\\d+)",1)
            if (animeId.isNotEmpty()) {
                val json = JSONObject()
                // Only startDate.year is read from the answer, and the other requested fields are
                // ignored. $id is the query's only required variable; $isMain and $asHtml have
                // defaults.
                json.put("query","query MediaOverview(\$id: Int!, \$type: MediaType, \$isAdult: Boolean, \$isMain: Boolean = true, \$asHtml: Boolean = false) {  Media(id: \$id, type: \$type, isAdult: \$isAdult) {    ... MediaCoreFragment    genres    tags {      ... MediaTagFragment    }    trailer {      id      site      thumbnail    }    duration    hashtag    source    studios(isMain: \$isMain) {      nodes {        ... StudioFragment      }    }    description(asHtml: \$asHtml)  }}\n\nfragment MediaTitleFragment on MediaTitle {  english  romaji  native  userPreferred}\n\nfragment MediaImageFragment on MediaCoverImage {  color  extraLarge  large  medium}\n\nfragment FuzzyDateFragment on FuzzyDate {  day  month  year}\n\nfragment AiringScheduleFragment on AiringSchedule {  id  airingAt  timeUntilAiring  episode  mediaId}\n\nfragment MediaListFragmentMini on MediaList {  id  status}\n\nfragment MediaCoreFragment on Media {  id  title {    ... MediaTitleFragment  }  bannerImage  coverImage {    ... MediaImageFragment  }  type  format  season  status  meanScore  averageScore  startDate {    ... FuzzyDateFragment  }  endDate {    ... FuzzyDateFragment  }  episodes  chapters  volumes  isAdult  isFavourite  nextAiringEpisode {    ... AiringScheduleFragment  }  mediaListEntry {    ... MediaListFragmentMini  }  siteUrl  updatedAt}\n\nfragment MediaTagFragment on MediaTag {  id  name  description  category  rank  isGeneralSpoiler  isAdult}\n\nfragment StudioFragment on Studio {  id  name  isAnimationStudio  siteUrl  isFavourite}")
                val variables = JSONObject()
                // The capture holds only digits, but a number above Int.MAX_VALUE makes toInt
                // throw, and the catch handles it.
                variables.put("id",animeId.toInt())
                variables.put("asHtml",false)
                variables.put("isAdult",false)
                variables.put("type","ANIME")
                json.put("variables",variables)
                val response = ApiClient.getApi()
                    .query(json).execute().body()
                // A null body gives an empty year through the safe calls. Other failures while
                // reading the fields end in the catch.
                year = response?.getJSONObject("data")
                    ?.getJSONObject("Media")
                    ?.getJSONObject("startDate")
                    ?.getString("year") ?: ""
            }
        } catch (e: Exception) {
            logException(e)
        }
        return year
    }

    override fun getAnimeSource(): AnimeSource = AnimeSource.ANIMEKISA

    /**
     * When anime.year is empty, any rawAnime matches. Otherwise the years must be equal strings.
     */
    override fun isSameYear(rawAnime: Anime, anime: Anime): Boolean {
        return if (anime.year.isNotEmpty()) rawAnime.year == anime.year else true
    }

    /**
     * Mutates the given anime and returns that same object. The year is written first, so a later
     * failure can leave a new year beside the old episode list. Episodes are replaced only after
     * every entry has parsed.
     */
    override fun loadDetail(anime: Anime): Anime {
        try {
            val page = Jsoup.parse(
                executeForBody(
                    Animekisa.instance.pageSync(anime.id)
                )
            )
            anime.year = fetchYear(page)
            val list = ArrayList<Episode>()
            page.select("div.infoepbox").select("a.infovan")
                .forEach { element ->
                    val url = "${Animekisa.baseUrl()}/${element.attr("href")}"
                    val ep = element.selectFirst("div.infoept2")!!
                        .text()
                    // Takes the first number without leading zeros, so "Episode 012" gives "12".
                    list.add(Episode(url, ep.findMatchOrDefault("[1-9]\\d*")))
                }
            anime.episodes = list
        } catch (e: Exception) {
            logException(e)
        }
        return anime
    }

    /**
     * Each link found is emitted alone as a one-element list, and the emitter is not completed
     * here. Hosts are checked in a fixed order (VidStreaming, Fembed, MP4Upload, Cloud9). An
     * exception skips the remaining hosts, but lists already emitted stay delivered. logMessage
     * runs whether or not anything was found.
     */
    override fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            val response = executeForBody(
                Animekisa.instance.pageSync(
                    episode.id, anime.id
                )
            )
            // Captures the quoted value after "VidStreaming", allowing one optional space on each
            // side of the =. For VidStreaming = "abc" the capture is abc.
            val vidStreaming = response.findGroupOrDefault(
                "VidStreaming\\s?=\\s?\"([^\"]+)",1
            )
            if (vidStreaming.isNotEmpty()) {
                // A load.php value points to a server-list page, which is fetched with the episode
                // id. Each li.linkserver on it becomes a link built from its data-video attribute
                // and labelled with the entry's text.
                if (vidStreaming.contains("load.php")) {
                    val elements = Jsoup.parse(
                        executeForBody(
                            Animekisa.instance.pageSync(
                                vidStreaming, episode.id
                            )
                        )
                    ).select("li.linkserver")
                    elements.forEach { element ->
                        val server = element.attr("data-video")
                        val label = "[${getAnimeSource().getAnimeSourceCode()}][${element.text()}]"
                        emitter.onNext(
                            listOf(
                                LinkPlay(url= server, name = label, isPlayable = true, isDubbed = anime.isDub)
                            )
                        )
                    }
                } else {
                    // Otherwise, the captured value itself is the playable link.
                    val label = "[${getAnimeSource().getAnimeSourceCode()}][VidStream]"
                    emitter.onNext(
                        listOf(
                            LinkPlay(url = vidStreaming, name = label, isPlayable = true, isDubbed = anime.isDub)
                        )
                    )
                }
            }
            val fembed = response.findGroupOrDefault(
                "Fembed\\s?=\\s?\"([^\"]+)",1
            )
            if (fembed.isNotEmpty()) {
                val label = "[${getAnimeSource().getAnimeSourceCode()}][Fembed]"
                emitter.onNext(
                    listOf(
                        LinkPlay(url = fembed, name = label, isPlayable = true, isDubbed = anime.isDub)
                    )
                )
            }
            val mp4upload = response.findGroupOrDefault(
                "MP4Upload\\s?=\\s?\"([^\"]+)",1
            )
            if (mp4upload.isNotEmpty()) {
                val label = "[${getAnimeSource().getAnimeSourceCode()}][Mp4upload]"
                emitter.onNext(
                    listOf(
                        LinkPlay(url = mp4upload, name = label, isPlayable = true, isDubbed = anime.isDub)
                    )
                )
            }
            val cloud9 = response.findGroupOrDefault(
                "Cloud9\\s?=\\s?\"([^\"]+)",1
            )
            if (cloud9.isNotEmpty()) {
                val label = "[${getAnimeSource().getAnimeSourceCode()}][Cloud9]"
                emitter.onNext(
                    listOf(
                        LinkPlay(url = cloud9, name = label, isPlayable = true, isDubbed = anime.isDub)
                    )
                )
            }
        } catch (e: Exception) {
            logException(e)
        }
        logMessage("ANIMEKISA", episode.id)
    }
}
