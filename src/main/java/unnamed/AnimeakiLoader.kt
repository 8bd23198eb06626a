/*
 * Scrapes one anime source with Jsoup over the Animeaki HTTP service. Search turns result cards
 * into Anime entries, and loadDetail fills in the year, the episodes and the movie flag. Link
 * loading walks from server pages down to JSON file lists. Playable links are not returned; each
 * is pushed to an Rx emitter as soon as it is found, so callers can show partial results. Every
 * network or parse failure is logged and swallowed. The result is then an empty list, the anime
 * unchanged, or simply fewer emitted links, never an error.
 */
package unnamed

import io.reactivex.Emitter
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import unnamed.AnimeakiApi.Animeaki
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

class AnimeakiLoader : AnimeLoader() {


    override fun getAnimeSource(): AnimeSource {
        return AnimeSource.ANIMEAKI
    }

    /**
     * Each div.col-6 card must hold an anchor and a div.movie-title. A card missing either throws
     * on the !!, which ends the loop and returns only the cards added before it.
     */
    override fun searchSync(keyword: String): List<Anime> {
        val animeList = mutableListOf<Anime>()
        try {
            val searchBody = Animeaki.instance.search(keyword).execute().body()!!

            val elements = Jsoup.parse(searchBody.string()).select("div.col-6")
            for (element in elements) {
                val url = element.selectFirst("a")!!.attr("href")
                val name = element.selectFirst("div.movie-title")!!.text()
                // The card's href becomes the anime id that loadDetail and loadLinkPlaySync later
                // send back to the service.
                animeList.add(Anime(url, name, "", false, "", animeSource = getAnimeSource()))
            }
        } catch (t: Exception) {
            LogUtil.logException(t)
        }
        return animeList
    }

    override fun loadDetail(anime: Anime): Anime {
        try {
            val body = Animeaki.instance.animeakiLoadDetail(anime.id).execute().body()!!
            val doc = Jsoup.parse(body.string())
            val info = doc.select("p.card-text").text()
            // The text of all p.card-text elements is joined, and its first four-digit run is
            // taken as the year, for example 2019 from "Aired 2019, 12 eps".
            anime.year = info.findMatchOrDefault("\\d{4}")

            val episodeList = mutableListOf<Episode>()
            val divList = doc.select("div.card-body")
            for (div in divList) {
                val title = div.select("h5.card-title").text()
                // Only cards whose heading contains "episodes" in any letter case are read, so an
                // "Episodes" card qualifies and every other card-body block is skipped.
                if (title.lowercase(Locale.ROOT).contains("episodes")) {
                    val result = div.select("a")
                    for (a in result) {
                        val url = a.attr("href")
                        val name = a.text()
                        episodeList.add(Episode(url, name))
                    }
                }
            }
            // Assigned only after parsing succeeds. On an exception the anime keeps its previous
            // episodes, though the year may already have been overwritten.
            anime.episodes = episodeList
            // The check is case-sensitive, so a title containing only lower-case "movie" is not
            // marked as a movie.
            anime.isMovie = anime.title.contains("Movie")
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return anime
    }

    override fun loadListEpisodeSync(anime: Anime, key: String?): List<Episode> {
        // Returns the list stored by loadDetail, so that must run first; no request is made
        // here.
        return anime.episodes
    }

    override fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            // Makes three levels of requests. The episode page lists servers, each server page
            // lists files, and each file URL returns JSON. The first two requests pass the parent
            // page's id or URL as their second argument.
            val doc1 = Animeaki.instance.pageSync(episode.id, anime.id).execute().body()!!
            val links = Jsoup.parse(doc1.string()).select("a.movie-server")
            for (link in links) {
                val url = link.attr("href")

                val doc2 = Animeaki.instance.pageSync(url, episode.id).execute().body()!!
                val fileList = Jsoup.parse(doc2.string()).select("li.movie-server")
                for (fileLi in fileList) {
                    val fileUrl = fileLi.attr("data-url-file")

                    val doc3 = Animeaki.instance.animeakiLoadFileList(fileUrl).execute().body()!!

                    parseFileList(doc3.string(), emitter)
                }
            }
        } catch (e: Exception) {
            // One failed request abandons all remaining servers and files. Links already emitted
            // stay delivered.
            LogUtil.logException(e)
        }
    }

    /**
     * Expects an object with a "files" array of typed items. A "player" item holds its own files
     * list of file/label pairs, an "embed" item holds a single url, and other types are ignored.
     */
    private fun parseFileList(body: String, emitter: Emitter<List<LinkPlay>>) {
        val files: JSONArray
        try {
            val json = JSONObject(body)
            files = json.getJSONArray("files")
        } catch (e: Exception) {
            LogUtil.logException(e)
            return
        }
        val length = files.length()
        if (length <= 0) {
            return
        }
        for (i in 0 until length) {
            try {
                val item = files.getJSONObject(i)
                val type = item.getString("type")
                if (type == "player") {
                    val list = item.getJSONArray("files")
                    val listLength = list.length()
                    if (listLength > 0) {
                        for (j in 0 until listLength) {
                            val fileItem = list.getJSONObject(j)
                            val url = fileItem.getString("file")
                            val label = fileItem.getString("label")
                            // The first number in the label is used as the quality, so the label
                            // "720p" gives 720.
                            val quality = findMatch(label, "\\d+", "360").toInt()
                            // URLs containing "google" are tagged GV and are emitted only after
                            // resolve() leaves a size above zero. All other URLs are tagged EB and
                            // emitted without a check.
                            val source = if (url.contains("google")) "GV" else "EB"
                            val playItem = LinkPlay(url, "[${getAnimeSource().getAnimeSourceCode()}][$source]", quality)
                            if (source == "GV") {
                                playItem.resolve()
                                if (playItem.size > 0) {
                                    emitter.onNext(listOf(playItem))
                                }
                            } else {
                                emitter.onNext(listOf(playItem))
                            }
                        }
                    }

                } else if (type == "embed") {
                    val url = item.getString("url")
                    parseEmbed(url, emitter)
                }
            } catch (e: Exception) {
                // A malformed item stops the whole loop, so later items in the array are never
                // read. Embed failures do not reach this point, because parseEmbed catches its own
                // exceptions.
                LogUtil.logException(e)
                return
            }
        }
    }

    private fun parseEmbed(url: String, emitter: Emitter<List<LinkPlay>>) {
        try {
            // Only streaming.php pages are fetched. Each one yields one link per li.linkserver
            // whose data-video is non-empty. Any other embed URL is emitted as is. Both paths mark
            // the link playable and tag it with the extractDomainCode of its URL.
            if (url.contains("streaming.php")) {
                val body = Animeaki.instance.pageSync(url, url).execute().body()!!

                val links = Jsoup.parse(body.string()).select("li.linkserver")
                for (link in links) {
                    val urlEv = link.attr("data-video")
                    if (urlEv.isNotEmpty()) {
                        emitter.onNext(listOf(LinkPlay(urlEv, "[${getAnimeSource().getAnimeSourceCode()}][${extractDomainCode(urlEv)}]", isPlayable = true)))
                    }
                }
            } else {
                emitter.onNext(listOf(LinkPlay(url, "[${getAnimeSource().getAnimeSourceCode()}][${extractDomainCode(url)}]", isPlayable = true)))
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }

}
