package unnamed

import xyz.gl.goanime.model.LinkPlay

/**
 * Receives the links of an episode: the direct links a loader gives, and those every link
 * extractor resolves from an embed page. The player and the downloader implement it.
 */
interface LinkCallback {
    fun onLinksLoaded(links: List<LinkPlay>)
}
