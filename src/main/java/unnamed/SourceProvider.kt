package unnamed

import xyz.gl.goanime.api.AnimeSource

/** The loader of a source: AnimeLoader.getLoader. */
object SourceProvider {
    fun forSource(source: AnimeSource): AnimeLoader = AnimeLoader.getLoader(source)
}

/** The source a loader reads. */
fun AnimeLoader.animeSource2(): AnimeSource = getAnimeSource()
