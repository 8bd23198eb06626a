package unnamed

import android.content.Context
import io.paperdb.Paper
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode

/**
 * The app's own records, kept with Paper: the followed anime, the watch history (the last episode
 * of each anime), each episode's position, and the search keywords. Also reached as
 * AnimeDatabaseHolder and AnimeDb.
 */
class AnimeDatabase private constructor() {
    private val book = Paper.book("anime_db")

    private fun <T> read(key: String, default: T): T = book.read(key, default) ?: default

    // followed anime, newest first
    fun listSubscribe(): List<Anime> = read(SUBSCRIBED, ArrayList<Anime>())

    fun isSubscribed(animeId: String): Boolean = listSubscribe().any { it.id == animeId }

    fun subscribe(anime: Anime) {
        book.write(SUBSCRIBED, ArrayList(listOf(anime) + listSubscribe().filter { it.id != anime.id }))
    }

    fun unsubscribe(animeId: String) {
        book.write(SUBSCRIBED, ArrayList(listSubscribe().filter { it.id != animeId }))
    }

    // watch history, last watched first
    fun listRecent(): List<Anime> = read(RECENT, ArrayList<Anime>())

    /** Records [episodeId] as the last watched of [anime]; [moveToTop] puts the anime first in the history. */
    fun saveRecent(anime: Anime, episodeId: String, moveToTop: Boolean) {
        val recent = ArrayList(listRecent())
        val index = recent.indexOfFirst { it.id == anime.id }
        if (index >= 0 && !moveToTop) recent[index] = anime else {
            if (index >= 0) recent.removeAt(index)
            recent.add(0, anime)
        }
        book.write(RECENT, recent)
        book.write(LAST_EPISODE, HashMap(lastEpisodes()).apply { put(anime.id, episodeId) })
    }

    private fun lastEpisodes(): Map<String, String> = read(LAST_EPISODE, HashMap<String, String>())

    fun hasRecent(animeId: String): Boolean = lastEpisodes().containsKey(animeId)

    fun getRecentEpisode(animeId: String): String? = lastEpisodes()[animeId]

    fun getLastWatchedId(animeId: String): String? = getRecentEpisode(animeId)

    fun getLastEpisodeId(animeId: String): String = getRecentEpisode(animeId) ?: ""

    // position and duration (ms) of each episode, by episode id
    private fun progress(): Map<String, LongArray> = read(PROGRESS, HashMap<String, LongArray>())

    fun saveProgress(anime: Anime, episode: Episode, position: Long, duration: Long) {
        book.write(PROGRESS, HashMap(progress()).apply { put(episode.id, longArrayOf(position, duration)) })
    }

    private fun progressOf(episode: Episode): LongArray? = progress()[episode.id]

    /** The saved position in ms, 0 when none. */
    fun getProgress(episode: Episode): Long = progressOf(episode)?.get(0) ?: 0L

    /** The saved position as a percentage of the episode, for a progress bar. */
    fun getEpisodeProgress(episode: Episode): Int =
        progressOf(episode)?.let { if (it[1] > 0) (it[0] * 100 / it[1]).toInt() else 0 } ?: 0

    // search keywords, newest first
    val keywords: List<String> get() = read(KEYWORDS, ArrayList<String>())

    fun addKeyword(keyword: String) {
        book.write(KEYWORDS, ArrayList(listOf(keyword) + keywords.filter { it != keyword }))
    }

    fun removeKeyword(keyword: String) {
        book.write(KEYWORDS, ArrayList(keywords.filter { it != keyword }))
    }

    companion object {
        private const val SUBSCRIBED = "subscribed"
        private const val RECENT = "recent"
        private const val LAST_EPISODE = "last_episode"
        private const val PROGRESS = "progress"
        private const val KEYWORDS = "keywords"
        private val instance by lazy { AnimeDatabase() }

        fun get(context: Context): AnimeDatabase = instance

        fun getInstance(context: Context): AnimeDatabase = instance
    }
}

typealias AnimeDatabaseHolder = AnimeDatabase
typealias AnimeDb = AnimeDatabase
