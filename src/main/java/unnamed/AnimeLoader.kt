package unnamed

import android.content.Context
import android.view.ViewGroup
import java.util.Locale
import java.util.concurrent.TimeUnit
import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.api.anime7.Anime7Loader
import xyz.gl.goanime.api.animefrenzy.AnimefrenzyLoader
import xyz.gl.goanime.api.app_9anime.App_9animeLoader
import xyz.gl.goanime.api.chiaanime.ChiaanimeLoader
import xyz.gl.goanime.api.myanimelist.MyanimelistLoader
import xyz.gl.goanime.api.nightanime.NightanimeLoader
import xyz.gl.goanime.api.provider.Rovideo
import xyz.gl.goanime.api.provider.ZippyShare
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.CategorySection
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

/**
 * Base class for one anime source. Subclasses supply search, detail, episode list and source
 * identity; this class wraps them in Observables and can match an anime that came from another
 * source before loading its links. The companion sends one episode to many sources at once and
 * routes each returned link to an extractor by its URL.
 */
abstract class AnimeLoader {

    /**
     * Simple name of the runtime subclass, so an instance of NightanimeLoader yields
     * "NightanimeLoader".
     */
    val loaderName = javaClass.simpleName

    /**
     * Default for loaders without related titles; the create block never touches the emitter, so
     * subscribers wait until they dispose.
     */
    open fun loadRelatedAsync(anime: Anime): Observable<List<Anime>> {
        return Observable.create<List<Anime>> { emitter ->
        }
    }

    abstract fun searchSync(keyword: String): List<Anime>

    /**
     * Runs the blocking search on whatever thread subscribes and emits exactly one list, then
     * completes. An exception thrown by searchSync reaches the subscriber as onError, because
     * Observable.create catches it.
     */
    fun searchAsync(keyword: String): Observable<List<Anime>> {
        return Observable.create<List<Anime>> { emitter ->
            emitter.onNext(searchSync(keyword))
            emitter.onComplete()
        }
    }

    /**
     * Same as loadRelatedAsync: emits nothing and never completes unless overridden.
     */
    open fun loadFirstAnimeAsync(): Observable<Anime> {
        return Observable.create<Anime> {

        }
    }

    /**
     * Blocking call that returns a filled-in Anime. findAnimeInList relies on its isMovie and year
     * fields, and calls it once for every candidate whose title matches.
     */
    abstract fun loadDetail(anime: Anime): Anime

    open fun loadCategoriesAsync(): Observable<List<CategorySection>> {
        return Observable.create<List<CategorySection>> { emitter ->

        }
    }

    /**
     * Wraps loadDetail the same way searchAsync wraps searchSync: one emission, then completion,
     * with errors routed to onError.
     */
    fun loadDetailAsync(anime: Anime): Observable<Anime> {
        return Observable.create<Anime> { emitter ->
            emitter.onNext(loadDetail(anime))
            emitter.onComplete()
        }
    }

    /**
     * Milliseconds by which loadLinksFromAll delays this loader's emissions. The default of 0
     * delivers them without waiting.
     */
    open fun getDelay(): Long {
        return 0
    }

    /**
     * The anime is nullable here, but loadLinkPlaySync always passes a non-null one. The default
     * returns no links.
     */
    open fun loadLinkPlayList(episode: Episode, anime: Anime?): List<LinkPlay> {
        return emptyList()
    }

    /**
     * Emits a single list and leaves completion to the caller; loadLinkPlays completes the emitter
     * once every episode has been handled. Overrides receive the emitter, so they can emit more
     * than once.
     */
    open fun loadLinkPlaySync(episode: Episode, anime: Anime, emitter: Emitter<List<LinkPlay>>) {
        emitter.onNext(loadLinkPlayList(episode, anime))
    }

    /**
     * Gets null from loadListEpisodeAsync and the wanted episode's name from loadLinkPlays. For
     * non-movies, loadLinkPlays still filters the result through findEpisode.
     */
    abstract fun loadListEpisodeSync(anime: Anime, episodeName: String?): List<Episode>


    /**
     * Asks for the full episode list by passing a null episode name, then emits it once and
     * completes.
     */
    fun loadListEpisodeAsync(anime: Anime): Observable<List<Episode>> {
        return Observable.create<List<Episode>> { emitter ->
            emitter.onNext(loadListEpisodeSync(anime, null))
            emitter.onComplete()
        }
    }

    /**
     * Each subscription runs the whole look-up inside create and emits one or more lists before
     * completing. An episodeIndex outside animeRaw.episodes throws, which RxJava turns into
     * onError.
     */
    fun loadLinkPlays(animeRaw: Anime, episodeIndex: Int): Observable<List<LinkPlay>> {
        return Observable.create<List<LinkPlay>> { emitter ->
            if(getAnimeSource() == animeRaw.animeSource) {
                loadLinkPlaySync(animeRaw.episodes[episodeIndex], animeRaw, emitter)
            } else {
                animeRaw.getTitleRemovedUselessCharacter()
                // searchName takes priority when it is set; the plain title is only the fallback.
                val searchResult = searchSync(animeRaw.searchName ?: animeRaw.title)
                // Null when no search result passes the title, type and year checks.
                val anime = findAnimeInList(animeRaw, searchResult)

                logMessage("Loader", anime.toString())

                if(anime != null) {
                    // The episode name is passed so the source can narrow its list. An empty
                    // result ends in a single empty emission.
                    var listEp = loadListEpisodeSync(anime, animeRaw.episodes[episodeIndex].name)

                    logMessage("Loader", listEp.toString())

                    if(listEp.isNotEmpty()) {
                        // A movie keeps every entry the source returned. A series keeps only the
                        // entries findEpisode matches to the wanted episode, with the raw anime's
                        // season passed along.
                        listEp = if(anime.isMovie) {
                            listEp
                        } else {
                            findEpisode(animeRaw.episodes[episodeIndex], listEp, animeRaw.season)
                        }
                        if(listEp.isNotEmpty()) {
                            // Each matched episode makes its own loadLinkPlaySync call, so the
                            // subscriber may receive several lists for one look-up.
                            listEp.forEach { episode ->
                                loadLinkPlaySync(episode, anime, emitter)
                            }
                        } else {
                            emitter.onNext(emptyList())
                        }
                    }else {
                        emitter.onNext(emptyList())
                    }
                }else {
                    emitter.onNext(emptyList())
                }
            }

            // Reached on every path that does not throw, including all the empty-result branches,
            // so each successful look-up ends with exactly one completion.
            emitter.onComplete()
        }
    }

    /**
     * Tries the results in list order, and the first one that passes all checks wins. Title is
     * checked first because it is cheap; only a title match triggers the blocking loadDetail call.
     */
    fun findAnimeInList(rawAnime: Anime, animeList: List<Anime>): Anime? {
        animeList.forEach { anime ->
            if(isSameTitle(rawAnime, anime)) {
                val detailAnime = loadDetail(anime)

                // A movie never matches a series or the other way round, whatever the title and
                // year. The mismatch is logged and the next candidate is tried.
                if(rawAnime.isMovie == detailAnime.isMovie) {
                    if(isSameYear(rawAnime, detailAnime)) {
                        return detailAnime
                    }
                    // Reached when the types agree but the years differ or one of them is missing;
                    // the loop then moves on to the next candidate.
                    logMessage("Loader", rawAnime.year + " " + detailAnime.year)
                } else {
                    logMessage("Loader", rawAnime.isMovie.toString() + " " + detailAnime.isMovie)
                }
            } else {
                logMessage("Loader", rawAnime.getTitleRemovedUselessCharacter() + " " + anime.getTitleRemovedUselessCharacter())
            }
        }
        return null
    }

    /**
     * Compares names for exact equality and keeps every match in input order, duplicates included.
     * The default ignores season; overrides can use it. If no name matches, the result is empty.
     */
    open fun findEpisode(episode: Episode, episodes: List<Episode>, season: Int): List<Episode> {
        val filteredEpisodes = ArrayList<Episode>()
        episodes.forEach {
            if(episode.name == it.name) {
                filteredEpisodes.add(it)
            }
        }
        return filteredEpisodes
    }

    open fun isSameTitle(rawAnime: Anime, anime: Anime): Boolean {
        // Locale.ROOT keeps case folding independent of the device locale. The English/romaji
        // cross-checks use plain equality, so they are case-sensitive; a title a source does not
        // give (empty) matches nothing.
        return (rawAnime.getTitleRemovedUselessCharacter().lowercase(Locale.ROOT) == anime.getTitleRemovedUselessCharacter().lowercase(Locale.ROOT)
                || rawAnime.englishTitle.isNotEmpty() && rawAnime.englishTitle == anime.romajiTitle
                || rawAnime.romajiTitle.isNotEmpty() && rawAnime.romajiTitle == anime.englishTitle)
    }


    /**
     * Compares only the first four characters. For example, "2019-04-01" and "2019" both give
     * "2019" and match. If either year is empty the result is false, so a candidate without a year
     * is never accepted. A non-empty year shorter than four characters makes substring throw.
     */
    open fun isSameYear(rawAnime: Anime, anime: Anime): Boolean {
        return if(rawAnime.year.isNotEmpty() && anime.year.isNotEmpty()) {
            rawAnime.year.substring(0, 4) == anime.year.substring(0, 4)
        } else false
    }

    /**
     * Compared with Anime.animeSource in loadLinkPlays to choose between loading the episode
     * directly and searching for the anime first.
     */
    abstract fun getAnimeSource(): AnimeSource

    companion object {

        /**
         * Starts one independent look-up per source and returns them all in one
         * CompositeDisposable; disposing it cancels every look-up still pending. The callback can
         * fire many times, in whatever order the sources finish.
         */
        fun loadLinksFromAll(context: Context, anime: Anime, episodeIndex: Int, callback: LinkCallback): CompositeDisposable {
            val allSources = ArrayList<AnimeSource>()
            // Clearing this list means a link resolved during an earlier call can be resolved
            // again in this one.
            processedLinks.clear()

            // The anime's own source always goes first. The other sources are added only when
            // the start's check passed and matched. Disabled sources are removed afterwards, which can also
            // remove the anime's own source.
            allSources.add(anime.animeSource)
            // Example: for an anime from GOGOANIME with the check passed, the list is that source
            // followed by the other 19 defaults, 20 in all. An anime from a source outside the
            // defaults gives 21. Disabled sources are then removed.
            if(ActiveSubscription.isChecked() && ActiveSubscription.isMatched()) {
                getSources().forEach {
                    if (it != anime.animeSource) {
                        allSources.add(it)
                    }
                }
                val disabledSources = AppConfig.AppSettings.disabledSources()
                disabledSources.forEach {
                    allSources.remove(it)
                }
            }

            // Holds one subscription per source so the caller can cancel them all at once.
            val bag = CompositeDisposable()
            allSources.forEach { animeSource ->
                val loader = getLoader(animeSource)
                // The blocking work inside loadLinkPlays runs on the io scheduler, and results
                // come back on the main thread. Because of that, resolveLink and the callback run
                // on the main thread.
                val disposable = loader.loadLinkPlays(anime, episodeIndex)
                    .delay(loader.getDelay(), TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ linkPlays ->
                        if (linkPlays.isNotEmpty()) {
                            // If any link is playable, each playable entry goes to resolveLink and
                            // the callback is left to the extractor; the other entries go straight
                            // to the callback as one list. Otherwise the whole list goes straight
                            // to the callback. Empty lists are dropped, and errors are only logged,
                            // never passed to the callback.
                            if (hasAnyLink(linkPlays)) {
                                // partition keeps the original order within both lists.
                                val (playable, direct) = linkPlays.partition { it.isPlayable }
                                playable.forEach { linkPlay -> resolveLink(context, linkPlay, callback) }
                                if (direct.isNotEmpty()) callback.onLinksLoaded(direct)
                            } else {
                                callback.onLinksLoaded(linkPlays)
                            }
                        }
                    }, { error ->
                        logException(Exception(error))
                    })
                // Added right after subscribing. If the bag has already been disposed,
                // CompositeDisposable disposes the new subscription immediately.
                bag.add(disposable)
            }

            // Returned while the look-ups are still running; results only arrive later through the
            // callback.
            return bag
        }

        /**
         * Creates a new loader on every call, so no state is shared between look-ups. The when has
         * no else branch, so adding an AnimeSource constant without a mapping here will not
         * compile.
         */
        fun getLoader(animeSource: AnimeSource): AnimeLoader {
            return when (animeSource) {
                AnimeSource.ANIMEHAY -> AnimeHaySource()
                AnimeSource.KICKASSANIME -> KickassanimeSource()
                AnimeSource.GOGOANIME -> GogoanimeLoader()
                AnimeSource.ANIMEKISA -> AnimekisaSource()
                AnimeSource.BESTDUBBEDANIME -> BestdubbedanimeLoader()
                AnimeSource.NWANIME -> NwanimeSource()
                AnimeSource.WCOSTREAM -> WcostreamSource()
                AnimeSource.ANIMEFLIX -> AnimeflixSource()
                AnimeSource.ANIME8 -> Anime8Source()
                AnimeSource.ANIMEDAO -> AnimedaoLoader()
                AnimeSource.ANIMEHD47 -> Animehd47Loader()
                AnimeSource.ANIMEAKI -> AnimeakiLoader()
                AnimeSource.NIGHTANIME -> NightanimeLoader()
                AnimeSource.ANIMEBAM -> AnimeBamProvider()
                AnimeSource.MASTERANI -> MasteraniProvider()
                AnimeSource.THEWATCHCARTOONONLINE -> ThewatchcartoononlineLoader()
                AnimeSource.SITE_9ANIME -> Site9animeLoader()
                AnimeSource.ANIMEHEAVEN -> AnimeheavenLoader()
                AnimeSource.CHIAANIME -> ChiaanimeLoader()
                AnimeSource.CRUNCHYROLL -> CrunchyrollProvider()
                AnimeSource.SITE_123ANIMES -> Site123animesLoader()
                AnimeSource.ANIMEFRENZY -> AnimefrenzyLoader()
                AnimeSource.APP_9ANIME -> App_9animeLoader()
                AnimeSource.ANIWATCHER -> AniwatcherLoader()
                AnimeSource.ANIMEULTIMA -> AnimeultimaLoader()
                AnimeSource.KISSANIMEFREE -> KissanimefreeSource()
                AnimeSource.ANIME7 -> Anime7Loader()
                AnimeSource.STREAMANI -> UnimplementedSource()
                AnimeSource.WCOFOREVER -> WcoForeverProvider()
                AnimeSource.CRUNCHYROLLFREE -> CrunchyrollfreeLoader()
                AnimeSource.GOGOANIME2 -> Gogoanime2Loader()
                AnimeSource.MYANIMELIST -> MyanimelistLoader()
                AnimeSource.ANILIST -> AnilistLoader()
            }
        }


        /**
         * Returns true as soon as it finds the first playable entry. An empty list gives false.
         */
        fun hasAnyLink(linkPlays: List<LinkPlay>): Boolean {
            linkPlays.forEach { linkPlay ->
                if(linkPlay.isPlayable) return true
            }
            return false
        }

        // Links of the current look-up that were already handed to an extractor
        private val processedLinks = ArrayList<String>()

        /**
         * Hands one link to the first extractor whose test matches, which delivers the results
         * through the callback. The order of the branches matters: each link goes only to its
         * first match, and most tests are plain substring checks on the whole URL, query string
         * included.
         */
        fun resolveLink(context: Context, play: LinkPlay, callback: LinkCallback) {
            val link = play.url

            logMessage("LOADER", link)

            // Each URL is dispatched at most once per loadLinksFromAll, which empties this list. It
            // is recorded even when no branch below matches, so an unrecognised link is not retried.
            if (!processedLinks.contains(link)) {
                if (link.matches(Regex("https?:\\/\\/([^\\/]+)\\/v\\/([^\\/?]+)")))
                    LinkPlayService.loadLinks(link, play.name, play.isDirectLink, callback)
                else if (link.contains("yare")) YareSource.fetchLinks(
                    link,
                    play.name,
                    play.referer,
                    callback
                )
                else if (link.contains("ok.ru")) OkRuExtractor.fetchVideos(link, play.name, callback)
                else if (link.contains("drive.google")) GoogleDriveExtractor.extract(
                    link,
                    play.name,
                    play.quality,
                    callback
                )
                else if(FallbackExtractor.canHandle(link)) FallbackExtractor.extract(link, play.name, play.referer, callback)
                else if (link.contains("moekawaii")) MoekawaiiExtractor.extract(
                    link, play.name, play.quality, play.referer, callback
                )
                else if (link.contains("vidstreaming|streamani".toRegex())) VidStreamingExtractor.extract(
                    link, play.name, callback
                )
                else if (link.contains("cloud9")) Cloud9Extractor.extract(link, play.name, callback)
                else if (link.contains("mixdrop")) MixdropExtractor.extract(link, play.name, callback)
                else if (link.contains("mp4upload")) Mp4UploadExtractor.extract(
                    link,
                    play.name,
                    play.serverIndex,
                    play.isDirectLink,
                    callback
                )
                else if (link.contains("uptostream|uptobox".toRegex())) UptoStreamExtractor.extract(
                    link,
                    play.name,
                    callback
                )
                else if (link.contains("gounlimited")) GoUnlimitedExtractor.extract(
                    link,
                    play.name,
                    callback
                )
                else if (link.contains("streamx.me")) StreamxExtractor.extract(
                    link,
                    play.name,
                    play.referer,
                    callback
                )
                else if (link.contains("openstream.io") && link.contains("hls")) OpenStreamExtractor.extract(
                    link,
                    play.name,
                    callback
                )
                else if (link.contains("streamtape")) StreamtapeExtractor.extract(
                    link,
                    play.name,
                    play.referer,
                    play.isDirectLink,
                    callback
                )
                else if (link.contains("dood")) DoodExtractor.extract(
                    link,
                    play.name,
                    play.referer,
                    callback
                )
                else if (link.contains("mp4.sh")) Mp4ShExtractor.extract(
                    link,
                    play.name,
                    play.referer,
                    callback
                )
                else if (link.contains("gogo-stream")) GogoStreamExtractor.extractLinks(
                    link,
                    play.name,
                    play.referer,
                    callback
                )
                else if (link.contains("rovideo")) Rovideo.fetchLinks(
                    link,
                    play.name,
                    play.referer,
                    callback
                )
                else if (link.contains("vodstream.xyz")) VodstreamExtractor.extract(
                    link,
                    play.name,
                    play.referer,
                    play.isDirectLink,
                    callback
                )
                else if (link.contains("gogo-play".toRegex())) GogoPlayExtractor.extract(
                    link,
                    play.name,
                    play.referer,
                    callback
                )
                else if (link.contains("cdnlow.xyz")) CdnLowExtractor.extract(
                    link,
                    play.name,
                    play.referer,
                    callback
                )
                else if (link.contains("rovideo")) Rovideo.fetchLinks(
                    link,
                    play.name,
                    play.referer,
                    callback
                )
                else if (link.contains("sendvid")) SendvidExtractor.resolveLinks(
                    link,
                    play.name,
                    play.referer,
                    callback
                )
                else if (link.contains("yourupload")) YouruploadExtractor.extract(
                    link,
                    play.name,
                    play.serverIndex,
                    callback
                )
                else if (link.contains("streamium.xyz") or link.contains("gocdn.html")) StreamiumExtractor.extract(
                    link,
                    play.name,
                    play.referer,
                    callback
                )
                else if (link.contains("zippyshare")) ZippyShare.fetchLinks(
                    link,
                    play.name,
                    play.serverIndex,
                    callback
                )
                else if (link.contains("jetload")) JetloadSource.fetchLinks(play, callback)
                else if (link.contains("clipwatching")) ClipWatchingClient.loadSources(play, callback)
                else if (link.contains("vidlox")) VidloxExtractor.extract(play, callback)
                else if (link.contains("vidoza")) VidozaExtractor.extract(play, callback)
                else if (link.contains("videobin")) VidbinExtractor.extract(play, callback)
                else if (link.contains("vidnext")) VidnextExtractor.loadLinks(
                    link,
                    play.name,
                    play.referer,
                    callback
                )
                else if (link.contains("vidoo")) VidooClient.loadLinks(link, play.name, callback)
                else if (link.contains("supervideo")) SupervideoExtractor.extract(
                    link,
                    play.name,
                    callback
                )
                else if (link.contains("upstream")) UpstreamLinkSource.fetchLinks(play, callback)
                else if (link.contains("cloudvideo")) VideoLinkExtractor.extract(
                    link,
                    play.name,
                    play.referer,
                    callback
                )
                else if (link.contains("playtube")) PlaytubeSource.resolveLinks(play, callback)
                else if (link.contains("anishin.xyz")) AnishinExtractor.extract(play, callback)
                else if (link.contains("facebruek")) FacebruekExtractor.loadLinks(
                    link,
                    play.name,
                    play.isDirectLink,
                    play.referer,
                    callback
                )
                else if (link.contains("youtube")) YoutubeExtractor.extract(context, link, play.name, callback)
                else if (link.contains("blogger")) BloggerLinkSource.getLinks(
                    link,
                    play.name,
                    play.isDirectLink,
                    callback
                )
                else if (link.contains("sbembed")) SbembedLinkExtractor.loadLinks(
                    link,
                    play.name,
                    callback
                )
                else if (link.contains("streamsb|sbembed|sbvideo|sbplay".toRegex())) StreamsbExtractor.extract(
                    link,
                    play.name,
                    play.referer,
                    callback
                )
                else if (link.contains("vidstream|mcloud".toRegex())) VidStreamExtractor.extractLinks(
                    link,
                    play.name,
                    play.referer,
                    callback
                )

                processedLinks.add(link)
            }
        }

        /**
         * The list of candidate sources used by loadLinksFromAll. At present it is the same as
         * getDefaultSources.
         */
        fun getSources(): List<AnimeSource> {
            return getDefaultSources()
        }

        /**
         * This order sets the order in which loadLinksFromAll subscribes to the other sources. It
         * does not set the order in which their results arrive.
         */
        fun getDefaultSources(): List<AnimeSource> {
            return listOf(
                AnimeSource.KICKASSANIME,
                AnimeSource.GOGOANIME,
                AnimeSource.BESTDUBBEDANIME,
                AnimeSource.NWANIME,
                AnimeSource.ANIMEFLIX,
                AnimeSource.ANIME8,
                AnimeSource.WCOSTREAM,
                AnimeSource.ANIMEDAO,
                AnimeSource.NIGHTANIME,
                AnimeSource.THEWATCHCARTOONONLINE,
                AnimeSource.ANIMEHEAVEN,
                AnimeSource.CRUNCHYROLL,
                AnimeSource.APP_9ANIME,
                AnimeSource.SITE_123ANIMES,
                AnimeSource.ANIMEFRENZY,
                AnimeSource.KISSANIMEFREE,
                AnimeSource.ANIMEKISA,
                AnimeSource.ANIME7,
                AnimeSource.CRUNCHYROLLFREE,
                AnimeSource.GOGOANIME2
            )

        }

        fun prepareView(viewGroup: ViewGroup) {
        }
    }

}
