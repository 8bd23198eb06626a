/*
 * Reads anime data through the Myanimelist client: a JSON search endpoint, plus HTML pages for
 * details, episodes, recommendations and genres, parsed with org.json and Jsoup. loadDetail sets
 * episodesUrl and recommendationsUrl on an Anime. loadRelated, and loadListEpisodeSync for
 * non-movies, dereference those fields with !!, so they only yield results after loadDetail
 * succeeded on the same object. Network and parse failures are logged and swallowed, and the
 * methods return whatever was collected. The Observable wrappers still emit that list once and
 * complete.
 */
package xyz.gl.goanime.api.myanimelist

import java.net.URLEncoder

import org.json.JSONObject
import org.jsoup.Jsoup

import unnamed.AnimeLoader
import unnamed.Myanimelist
import unnamed.findGroupOrDefault
import unnamed.findMatchOrDefault
import unnamed.getLargeThumb
import io.reactivex.Observable
import io.reactivex.Emitter
import unnamed.logMessage
import unnamed.LogUtil
import unnamed.ColorCategoryProvider

import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Category
import xyz.gl.goanime.model.CategorySection
import xyz.gl.goanime.model.Episode

class MyanimelistLoader : AnimeLoader() {

    override fun searchSync(keyword: String): List<Anime> {
        val animes: MutableList<Anime> = ArrayList()
        try {
            val response = Myanimelist.instance.search(keyword).execute().body()!!
            val json = response.string()
            val searchData = JSONObject(json)
            val categories = searchData.getJSONArray("categories")
            // Only the first category of the response is read, and each of its items yields one
            // Anime.
            val result = categories.getJSONObject(0)
            val items = result.getJSONArray("items")
            logMessage("MYANIMELIST", items.toString())
            val itemSize = items.length()
            if (itemSize > 0) {
                for (idx in 0 until itemSize) {
                    val item = items.getJSONObject(idx)
                    val itemUrl = item.getString("url")
                    val itemTitle = item.getString("name")
                    // Greedy strip from the first '(' to the last ')', e.g. "Gintama (2015)"
                    // becomes "Gintama".
                    val normalTitle = itemTitle.replace("\\(.+\\)".toRegex(), "").trim()
                    val itemId = item.getString("id")
                    val itemImageUrl = getLargeThumb(item.getString("image_url"))
                    val payload = item.getJSONObject("payload")
                    val itemYear = payload.getString("start_year")
                    val mediaType = payload.getString("media_type")
                    // matches needs the whole string, so only exactly TV, ONA or OVA count as
                    // series. "Movie" or "Special" give isMovie true.
                    val isMovie = !mediaType.matches("TV|ONA|OVA".toRegex())
                    val score = payload.getString("score")
                    // The item id is kept in ratingCount and the score in rating. loadDetail later
                    // overwrites both with values read from the page.
                    val anime = Anime(
                        id = itemUrl,
                        title = normalTitle,
                        thumbnail = itemImageUrl,
                        isMovie = isMovie,
                        year = itemYear,
                        animeSource = getAnimeSource(),
                        ratingCount = itemId,
                        rating = score
                    )
                    animes.add(anime)
                }
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return animes
    }

    override fun loadDetail(anime: Anime): Anime {
        try {
            // anime.id is a page url from searchSync or loadRelated. Its non-ASCII characters are
            // encoded before the request.
            val detailUrl = encodeUrl(anime.id)
            val response = Myanimelist.instance.detail(detailUrl).execute().body()!!
            val doc = Jsoup.parse(response.string())

            val contentDiv = doc.select("div#content")
            // Searches the whole content text, e.g. "Type: TV Episodes: 12" yields "TV", so
            // isMovie becomes false.
            val mediaType = contentDiv.text().findGroupOrDefault("Type:\\s?([^\\s]+)", 1)
            val isMovie = !mediaType.matches("TV|ONA|OVA".toRegex())
            anime.isMovie = isMovie

            //air date [year]
            val infoDiv = doc.select("div.spaceit")
            // [^,]+ runs to the first comma after "Aired", so "Aired: Apr 3, 2016 to Jun 19, 2016"
            // yields the start year 2016.
            anime.year = infoDiv.text().findGroupOrDefault("Aired[^,]+,\\s?(\\d{4})", 1)

            // episode count
            val infoDiv2 = doc.select("div.spaceit")
            // A non-numeric result, such as the one for "Episodes: Unknown", becomes 0 through
            // toIntOrNull.
            anime.episodeCount = infoDiv2.text().findGroupOrDefault("Episodes:\\s?(\\d+)", 1).toIntOrNull() ?: 0

            val genreAnchors = doc.select("a[href~=/genre/]")
            val categories: MutableList<Category> = ArrayList()
            for (genreAnchor in genreAnchors) {
                // Genre hrefs are joined to Myanimelist.baseUrl, and each category gets a random
                // color.
                val categoryUrl = Myanimelist.baseUrl + genreAnchor.attr("href")
                val categoryTitle = genreAnchor.text()
                val category = Category(categoryUrl, categoryTitle, ColorCategoryProvider.randomColor(), getAnimeSource())
                categories.add(category)
            }
            anime.categories = categories

            // rating
            val rating = doc.select("span[itemprop=ratingValue]").text()
            anime.rating = rating

            // number rater [star rating]
            val ratingCount = doc.select("span[itemprop=ratingCount]").text()
            anime.ratingCount = ratingCount

            // description
            val description = doc.select("p[itemprop=description]").text()
            anime.description = description

            // episodes listing url
            val episodesUrl = anime.id.replace("\\?.+".toRegex(), "") + "/episode"
            anime.episodesUrl = encodeUrl(episodesUrl)

            // recommendation url
            val recommendationAnchor = doc.selectFirst("a[href~=userrecs]")!!
            anime.recommendationsUrl = encodeUrl(recommendationAnchor.attr("href"))

            // season
            anime.season = anime.title.lowercase().findGroupOrDefault("season\\s(\\d+)", 1, "0").toInt()
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        return anime
    }

    // percent-encodes only the runs of non-ASCII characters
    fun encodeUrl(url: String): String {
        // Each run is replaced whole with URLEncoder's UTF-8 form, e.g. "Pokémon" becomes
        // "Pok%C3%A9mon". ASCII characters, spaces included, are left untouched.
        return url.replace("[^\\x00-\\x7F]+".toRegex()) { URLEncoder.encode(it.value, "UTF-8") }
    }


    override fun loadRelatedAsync(anime: Anime): Observable<List<Anime>> {
        // Observable.create runs this only on subscription, so nothing is fetched until someone
        // subscribes.
        return Observable.create { emitter: Emitter<List<Anime>> ->
            this.loadRelated(anime, emitter)
        }
    }

    private fun loadRelated(anime: Anime, emitter: Emitter<List<Anime>>) {
        val animes: MutableList<Anime> = ArrayList()
        try {
            // recommendationsUrl comes from loadDetail. If it is null, !! throws, the catch logs
            // it and an empty list is emitted.
            val response = Myanimelist.instance.pageSync(anime.recommendationsUrl!!, encodeUrl(anime.id))
                .execute().body()!!
            val doc = Jsoup.parse(response.string())
            val profileDivs = doc.select("div.js-scrollfix-bottom-rel")
            val recDivs = profileDivs.select("table")
            // Each table is one recommendation. A table lacking a link, image or strong title
            // throws and ends the loop, so only the entries before it are emitted.
            for (recDiv in recDivs) {
                val recLink = recDiv.selectFirst("a")!!.attr("href")
                val thumbnailImg = recDiv.selectFirst("img")!!
                // The thumbnail is read from data-src, not src.
                val recThumb = getLargeThumb(thumbnailImg.attr("data-src"))
                val recTitle = recDiv.selectFirst("strong")!!.text()
                val normalTitle = recTitle.replace("\\(.+\\)".toRegex(), "").trim()
                val recItem =
                    Anime(
                        id = recLink,
                        title = normalTitle,
                        thumbnail = recThumb,
                        isMovie = false,
                        rating = "",
                        animeSource = getAnimeSource()
                    )
                animes.add(recItem)
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        // This runs after the catch, so subscribers get exactly one list and a completion even
        // when the request failed.
        emitter.onNext(animes)
        emitter.onComplete()
    }


    override fun loadListEpisodeSync(anime: Anime, extra: String?): List<Episode> {
        val episodes: MutableList<Episode> = ArrayList()
        // A movie needs no page: it becomes a single episode whose id is the anime id and whose
        // name is empty.
        if (anime.isMovie) {
            val episode = Episode(id = anime.id, name = "")
            episodes.add(episode)
        } else {
            try {
                val response = Myanimelist.instance.pageSync(anime.episodesUrl!!, encodeUrl(anime.id))
                    .execute().body()!!
                val doc = Jsoup.parse(response.string())
                val episodeCountText = doc.selectFirst("span.fs10")!!.text()
                // The counter is used only when its match against the "number/rest" pattern is
                // non-empty.
                if (episodeCountText.findMatchOrDefault("(\\d+)\\/([^\\)]+)").length > 0) {
                    val index = episodeCountText.findGroupOrDefault("(\\d+)\\/([^\\)]+)", 1)
                        .toInt()
                    val episodeCount = episodeCountText.findGroupOrDefault("(\\d+)\\/([^\\)]+)", 2)
                    // For a counter like "(0/12)", index 0 and a numeric total give 12. "(5/?)"
                    // gives the index, 5, and "(0/?)" falls back to 1.
                    var countEpisode = if (index == 0 && episodeCount.matches("\\d+".toRegex()))
                        episodeCount.toInt()
                    else if (index != 0) index
                    else 1
                    if (countEpisode > 0) {
                        // Ids are episodesUrl plus a 0-based suffix and names are 1-based, e.g. a
                        // count of 3 gives ids "..._0" to "..._2" named "1" to "3".
                        var i = 0
                        while (i < countEpisode) {
                            val episode = Episode(
                                id = anime.episodesUrl + "_" + i,
                                name = (i + 1).toString()
                            )
                            episodes.add(episode)
                            i++
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtil.logException(e)
            }
        }
        return episodes
    }

    override fun loadCategoriesAsync(): Observable<List<CategorySection>> {
        return Observable.create { emitter: Emitter<List<CategorySection>> ->
            this.loadCategories(emitter)
        }
    }

    private fun loadCategories(emitter: Emitter<List<CategorySection>>) {
        val categorySections: MutableList<CategorySection> = ArrayList()
        try {
            val response = Myanimelist.instance.cats().execute().body()!!
            val doc = Jsoup.parse(response.string())
            val categoryDivs = doc.select("div.anime-manga-search")
            val headerDivs = categoryDivs.select("div.normal_header")
            val lists = doc.select("div.genre-link")
            // Headers and genre lists are paired by position. If there are fewer headers than
            // lists, headerDivs[index] throws and the sections built so far are emitted.
            lists.forEachIndexed { index, allCategoryDiv ->
                val headerDiv = headerDivs[index]
                // Removing the header's links from the parsed document leaves only the header's
                // own text as the section title.
                headerDiv.select("a").remove()
                val headerTitle = headerDiv.text()
                // Sections whose header mentions "Rankings" are dropped together with all their
                // links.
                if (!headerTitle.contains("Rankings")) {
                    // The output is flat: a header entry followed by one entry per category of
                    // that section.
                    val categorySection = CategorySection(isHeader = true, header = headerTitle)
                    categorySections.add(categorySection)
                    val categoryAnchors = allCategoryDiv.select("a.genre-name-link")
                    for (categoryAnchor in categoryAnchors) {
                        // Unlike in loadDetail, the href is used as is, without baseUrl.
                        val categoryUrl = categoryAnchor.attr("href")
                        val categoryTitle = categoryAnchor.text()
                        // e.g. "Action (4,123)" becomes "Action".
                        val autoTitle = categoryTitle.replace("\\(.+\\)".toRegex(), "").trim()
                        // contains with a regex finds these words anywhere in the lowercased
                        // title, and any match leaves that category out.
                        if (autoTitle.lowercase().contains("hentai|sex|18\\+|ecchi".toRegex())) {
                            continue
                        }
                        val category = Category(categoryUrl, autoTitle, ColorCategoryProvider.randomColor(), getAnimeSource())
                        val catSection = CategorySection(category)
                        categorySections.add(catSection)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }
        emitter.onNext(categorySections)
        emitter.onComplete()
    }

    override fun getAnimeSource() = AnimeSource.MYANIMELIST

}
