package unnamed

import xyz.gl.goanime.api.AnimeSource

/** The sources the start tries, in order (the loaders' default list). */
object ChannelsKt {
    fun listSources(): List<AnimeSource> = AnimeLoader.getSources()
}
