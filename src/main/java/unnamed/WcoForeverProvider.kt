/*
 * Plugs another source into the AnimeLoader hierarchy by overriding its four hooks: which source
 * it serves, keyword search, detail loading, and episode listing with an optional range string.
 */
package unnamed

import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode

/**
 * Provider bound to AnimeSource.WCOFOREVER, which getAnimeSource returns for every instance.
 */
class WcoForeverProvider:AnimeLoader() {
    override fun getAnimeSource(): AnimeSource {
        return AnimeSource.WCOFOREVER
    }

    override fun searchSync(keyword: String): List<Anime> {
        TODO("Not yet implemented")
    }

    override fun loadDetail(anime: Anime): Anime {
        TODO("Not yet implemented")
    }

    override fun loadListEpisodeSync(anime: Anime,range:String?): List<Episode> {
        TODO("Not yet implemented")
    }
}
