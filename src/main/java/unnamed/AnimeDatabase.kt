package unnamed

import android.content.Context
import io.paperdb.Paper
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode

/**
 * What the user keeps on this device, stored with Paper: the followed anime, the watch history
 * (the last episode watched of each anime), each episode's playback position, and the search
 * keywords.
 */
class AnimeDatabase private constructor() {

    private val book = Paper.book("anime_db")

    private fun <T : Any> read(key: String, default: T): T = book.read(key, default) ?: default

    fun listSubscribe(): List<Anime> = read(SUBSCRIBED, LinkedHashMap<String, Anime>()).values.reversed()

    fun isSubscribed(animeId: String): Boolean = read(SUBSCRIBED, LinkedHashMap<String, Anime>()).containsKey(animeId)

    fun subscribe(anime: Anime) {
        val map = read(SUBSCRIBED, LinkedHashMap<String, Anime>())
        map.remove(anime.id)
        map[anime.id] = anime
        book.write(SUBSCRIBED, map)
    }

    fun unsubscribe(animeId: String) {
        val map = read(SUBSCRIBED, LinkedHashMap<String, Anime>())
        map.remove(animeId)
        book.write(SUBSCRIBED, map)
    }

    /** Newest first. */
    fun listRecent(): List<Anime> = read(RECENT, LinkedHashMap<String, Anime>()).values.sortedByDescending { it.time }

    /** Keeps [anime] in the history with [episodeId] as its last watched episode; [updateTime] moves it to the top. */
    fun saveRecent(anime: Anime, episodeId: String, updateTime: Boolean) {
        val map = read(RECENT, LinkedHashMap<String, Anime>())
        if (updateTime || !map.containsKey(anime.id)) anime.time = System.currentTimeMillis()
        else anime.time = map[anime.id]!!.time
        map[anime.id] = anime
        book.write(RECENT, map)
        val last = read(LAST_EPISODE, HashMap<String, String>())
        last[anime.id] = episodeId
        book.write(LAST_EPISODE, last)
    }

    fun hasRecent(animeId: String): Boolean = read(LAST_EPISODE, HashMap<String, String>()).containsKey(animeId)

    /** The id of the last episode watched of the anime, or "". */
    fun getLastEpisodeId(animeId: String): String = read(LAST_EPISODE, HashMap<String, String>())[animeId] ?: ""

    fun saveProgress(anime: Anime, episode: Episode, position: Long, duration: Long) {
        val progress = read(PROGRESS, HashMap<String, LongArray>())
        progress[episode.id] = longArrayOf(position, duration)
        book.write(PROGRESS, progress)
    }

    /** Where playback of the episode stopped, in milliseconds (0 if never played). */
    fun getProgress(episode: Episode): Long = read(PROGRESS, HashMap<String, LongArray>())[episode.id]?.get(0) ?: 0L

    /** How much of the episode was watched, 0 to 100. */
    fun getEpisodeProgress(episode: Episode): Int {
        val saved = read(PROGRESS, HashMap<String, LongArray>())[episode.id] ?: return 0
        return if (saved[1] > 0) (saved[0] * 100 / saved[1]).toInt().coerceIn(0, 100) else 0
    }

    /** Search keywords, the latest first. */
    val keywords: List<String>
        get() = read(KEYWORDS, ArrayList<String>())

    fun addKeyword(keyword: String) {
        val list = ArrayList(keywords)
        list.remove(keyword)
        list.add(0, keyword)
        book.write(KEYWORDS, list)
    }

    fun removeKeyword(keyword: String) {
        val list = ArrayList(keywords)
        list.remove(keyword)
        book.write(KEYWORDS, list)
    }

    companion object {
        private const val SUBSCRIBED = "subscribed"
        private const val RECENT = "recent"
        private const val LAST_EPISODE = "last_episode"
        private const val PROGRESS = "progress"
        private const val KEYWORDS = "keywords"

        private val instance by lazy { AnimeDatabase() }

        /** Paper is initialised by the app's start. */
        fun getInstance(context: Context): AnimeDatabase = instance
    }
}
