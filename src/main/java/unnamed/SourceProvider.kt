package unnamed

import xyz.gl.goanime.api.AnimeSource

/** The loader of a source: AnimeLoader.getLoader. */
object SourceProvider {
    fun forSource(source: AnimeSource): AnimeLoader = AnimeLoader.getLoader(source)
}
