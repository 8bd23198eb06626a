/*
 * AnimeLoader whose getAnimeSource reports the source passed at construction, which defaults to
 * STREAMANI. Because the class is open, subclasses can supply another source.
 */
package unnamed

import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode

open class UnimplementedSource(private val animeSource: AnimeSource = AnimeSource.STREAMANI) : AnimeLoader() {

    override fun getAnimeSource(): AnimeSource {
        return animeSource
    }

    override fun loadListEpisodeSync(anime: Anime, url: String?): List<Episode> {
        TODO("Not yet implemented")
    }

    override fun searchSync(keyword: String): List<Anime> {
        TODO("Not yet implemented")
    }

    override fun loadDetail(anime: Anime): Anime {
        TODO("Not yet implemented")
    }
}
