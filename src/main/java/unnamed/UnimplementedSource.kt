package unnamed

import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode

class UnimplementedSource : AnimeLoader() {

    override fun getAnimeSource(): AnimeSource {
        TODO("Not yet implemented")
    }

    override fun loadListEpisodeSync2(anime: Anime, url: String?): List<Episode> {
        TODO("Not yet implemented")
    }

    override fun searchSync2(keyword: String): List<Anime> {
        TODO("Not yet implemented")
    }

    override fun loadDetail2(anime: Anime): Anime {
        TODO("Not yet implemented")
    }
}
