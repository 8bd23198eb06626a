/*
 * Gives each named host a small object whose extract call hands the link, the display name and the
 * callback to FallbackExtractor, which delivers its results to that callback. The objects differ
 * only in the parameters they take and in what they forward. Some pass on a caller's referer, some
 * forward a quality, and the LinkPlay-based ones read all four values from the play. None holds
 * state, so they may be called in any order.
 */
package unnamed

import android.content.Context
import xyz.gl.goanime.model.LinkPlay

// Extractors of the hosts resolveLink names whose page formats the project does not hold: each
// reads the direct video URLs of its embed page through FallbackExtractor.

object GoogleDriveExtractor {
    /**
     * Forwards the caller's quality, while the referer argument is always the empty string.
     */
    fun extract(link: String, name: String, quality: Int, callback: LinkCallback) =
        FallbackExtractor.extract(link, name, "", callback, quality)
}

object MoekawaiiExtractor {
    /**
     * This is the only one here that takes a referer and a quality as separate parameters and
     * forwards both.
     */
    fun extract(link: String, name: String, quality: Int, referer: String, callback: LinkCallback) =
        FallbackExtractor.extract(link, name, referer, callback, quality)
}

object VidStreamingExtractor {
    /**
     * Like most hosts here, it omits the quality argument, so the four-argument form of
     * FallbackExtractor.extract is used.
     */
    fun extract(link: String, name: String, callback: LinkCallback) = FallbackExtractor.extract(link, name, "", callback)
}

object Cloud9Extractor {
    fun extract(link: String, name: String, callback: LinkCallback) = FallbackExtractor.extract(link, name, "", callback)
}

object MixdropExtractor {
    fun extract(link: String, name: String, callback: LinkCallback) = FallbackExtractor.extract(link, name, "", callback)
}

object Mp4UploadExtractor {
    fun extract(link: String, name: String, serverIndex: Int, isDirectLink: Boolean, callback: LinkCallback) =
        FallbackExtractor.extract(link, name, "", callback)
}

object UptoStreamExtractor {
    fun extract(link: String, name: String, callback: LinkCallback) = FallbackExtractor.extract(link, name, "", callback)
}

object GoUnlimitedExtractor {
    fun extract(link: String, name: String, callback: LinkCallback) = FallbackExtractor.extract(link, name, "", callback)
}

object StreamxExtractor {
    /**
     * Forwards the caller's referer, with no quality argument.
     */
    fun extract(link: String, name: String, referer: String, callback: LinkCallback) =
        FallbackExtractor.extract(link, name, referer, callback)
}

object OpenStreamExtractor {
    fun extract(link: String, name: String, callback: LinkCallback) = FallbackExtractor.extract(link, name, "", callback)
}

object StreamtapeExtractor {
    fun extract(link: String, name: String, referer: String, isDirectLink: Boolean, callback: LinkCallback) =
        FallbackExtractor.extract(link, name, referer, callback)
}

object Mp4ShExtractor {
    fun extract(link: String, name: String, referer: String, callback: LinkCallback) =
        FallbackExtractor.extract(link, name, referer, callback)
}

object VodstreamExtractor {
    fun extract(link: String, name: String, referer: String, isDirectLink: Boolean, callback: LinkCallback) =
        FallbackExtractor.extract(link, name, referer, callback)
}

object GogoPlayExtractor {
    fun extract(link: String, name: String, referer: String, callback: LinkCallback) =
        FallbackExtractor.extract(link, name, referer, callback)
}

object CdnLowExtractor {
    fun extract(link: String, name: String, referer: String, callback: LinkCallback) =
        FallbackExtractor.extract(link, name, referer, callback)
}

object YouruploadExtractor {
    fun extract(link: String, name: String, serverIndex: Int, callback: LinkCallback) =
        FallbackExtractor.extract(link, name, "", callback)
}

object VidozaExtractor {
    /**
     * Reads url, name, referer and quality from the LinkPlay, so whoever built the play decides
     * all four; Vidbin and Anishin do the same.
     */
    fun extract(play: LinkPlay, callback: LinkCallback) =
        FallbackExtractor.extract(play.url, play.name, play.referer, callback, play.quality)
}

object VidbinExtractor {
    fun extract(play: LinkPlay, callback: LinkCallback) =
        FallbackExtractor.extract(play.url, play.name, play.referer, callback, play.quality)
}

object SupervideoExtractor {
    fun extract(link: String, name: String, callback: LinkCallback) = FallbackExtractor.extract(link, name, "", callback)
}

object AnishinExtractor {
    fun extract(play: LinkPlay, callback: LinkCallback) =
        FallbackExtractor.extract(play.url, play.name, play.referer, callback, play.quality)
}

object YoutubeExtractor {
    fun extract(context: Context, link: String, name: String, callback: LinkCallback) =
        FallbackExtractor.extract(link, name, "", callback)
}

object StreamsbExtractor {
    fun extract(link: String, name: String, referer: String, callback: LinkCallback) =
        FallbackExtractor.extract(link, name, referer, callback)
}
