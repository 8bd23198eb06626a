/*
 * Receives one resolved LinkPlay, such as a chosen playback link.
 */
package unnamed

import xyz.gl.goanime.model.LinkPlay

interface LinkPlayCallback {
    fun onLinkPlay(linkPlayParcel: LinkPlay)
}
