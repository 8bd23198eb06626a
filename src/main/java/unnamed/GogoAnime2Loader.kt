package unnamed

import org.json.JSONObject
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

class GogoAnime2Loader : AnimeLoader() {

    override fun searchSync2(keyword: String): List<Anime> {
        val animeList = mutableListOf<Anime>()
        try {
            val resp = Gogoanimetube.instance.search(keyword.lowercase().replace(" ", "+"))
            val doc = HtmlParser.parse(resp.string())
            val divs = doc.select("div.bl-box")
            for (div in divs) {
                val a = div.selectFirst("a")
                val link = a.attr("href")
                var title = a.attr("title")
                val isDub = title.trim().lowercase().contains("dub")
                title = title.trim().replace(Regex("\\(.+\\)"), "").trim()
                animeList.add(Anime(
                    link, title, "", false, "",
                    animeSource = getAnimeSource2(), isDub = isDub
                ))
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return animeList
    }

    override fun loadDetail2(anime: Anime): Anime {
        try {
            val document = HtmlParser.parse(
                Gogoanimetube.instance.detail(anime.key).string()
            )
            val animeDetailTags = document.select("div.animeDetail-tags").text()
            anime.isMovie = !animeDetailTags.contains("Series")
            anime.year = findMatchOrDefault(animeDetailTags, "\\d{4}")
            val episodes = mutableListOf<Episode>()
            val elements = document.select("div#list_all_ep").select("a")
            for (el in elements) {
                val link = el.attr("href")
                val n = el.text()
                val number = findGroupOrDefault(n, "Episode\\s(\\d+)", 1)
                episodes.add(Episode(link, findMatchOrDefault(number, "[1-9]\\d*")))
            }
            anime.episodes = episodes
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return anime
    }

    override fun loadListEpisodeSync2(anime: Anime, keyword: String?): List<Episode> {
        return anime.episodes
    }

    override fun loadLinkPlayEmit(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        try {
            val body = Gogoanimetube.instance.watchPage(episode.key, anime.key).string()
            val ctk = findGroupOrDefault(body, "ctk[^']+'([^']+)", 1)
            val doc = HtmlParser.parse(body)
            val select = doc.select("select.form-control")
            val options = select.select("option")
            for (opt in options) {
                val sv = opt.attr("sv")
                val value = opt.attr("value")
                val ep = findGroupOrDefault(value, "ep=([^&]+)", 1)
                fetchVideoLinks(sv, ep, ctk, episode.key, emitter)
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }

    override fun getAnimeSource2() = AnimeSource.GOGOANIME2

    fun fetchVideoLinks(sv: String, ep: String, ctk: String, key: String, je: Emitter<List<LinkPlay>>) {
        try {
            val resp = Gogoanimetube.instance.player(sv, ep, ctk)
            val obj = resp.execute().body() as JSONObject
            val value = obj.getString("value")
            val videoUrl = findGroupOrDefault(value, "<iframe.+src=\"([^\"]+)", 1)
            je.onNext(singletonList(LinkPlay(
                url = videoUrl,
                source = "[" + getAnimeSource2().animeSourceCode + "][VOD]",
                isOnline = true,
                key = key
            )))
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
    }
}
