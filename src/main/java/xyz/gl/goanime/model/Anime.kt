package xyz.gl.goanime.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import xyz.gl.goanime.api.AnimeSource

/**
 * An anime (or movie) of one source. [id] is the page URL or key that the source's loader reads
 * the detail from; [episodes] is filled by the loader's detail/episode calls.
 */
@Parcelize
data class Anime(
    var id: String,
    var title: String,
    var thumbnail: String,
    var isMovie: Boolean,
    var rating: String,
    var description: String? = null,
    var episode: Int = 0,
    var cover: String? = null,
    var status: String? = null,
    var views: String? = null,
    var totalEpisodes: String? = null,
    var year: String = "",
    var slug: String? = null,
    var hasLabel: Boolean = false,
    var label: String = "",
    var urlLoadEpisode: String? = null,
    var watchUrl: String? = null,
    var originalName: String? = null,
    var searchName: String? = null,
    var ratingCount: String? = null,
    var path: String? = null,
    var slugUrl: String? = null,
    var animeSource: AnimeSource = AnimeSource.ANIMEHAY,
    var time: Long = 0L,
    var episodesUrl: String? = null,
    var recommendationsUrl: String? = null,
    var isDub: Boolean = false,
    var season: Int = 0,
    var episodes: MutableList<Episode> = ArrayList(),
    var episodeCount: Int = 0,
    var categories: List<Category> = ArrayList(),
    var related: List<Anime> = ArrayList(),
    var isCurrent: Boolean = false,
    var isCollectionEpisodes: Boolean = false,
    var isFullList: Boolean = false,
    var englishTitle: String = "",
    var romajiTitle: String = "",
    var itemId: String? = null
) : Parcelable {

    /** The title without the punctuation and marks that differ between sources. */
    fun getTitleRemovedUselessCharacter(): String =
        (searchName ?: title).lowercase().replace(Regex("\\(.*?\\)|[^\\p{L}\\p{N} ]"), " ").replace(Regex("\\s+"), " ").trim()

    fun randomCategory(): Category? = categories.randomOrNull()
}
