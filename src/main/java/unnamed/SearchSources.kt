package unnamed

import xyz.gl.goanime.api.AnimeSource

/** The sources a search can run on. */
fun sources(): List<AnimeSource> = AnimeLoader.getSources()

/** The sources the user chose to search, one result tab each. */
fun getSelectedSources(): List<AnimeSource> = AppConfig.sources

fun setSelectedSources(sources: List<AnimeSource>) {
    AppConfig.sources = sources
}
