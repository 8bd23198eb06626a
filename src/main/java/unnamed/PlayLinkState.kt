/*
 * Counts state steps from zero and logs each increment under one tag; reset() sets the count back
 * to zero.
 */
package unnamed

import xyz.gl.goanime.api.AnimeSource

internal class PlayLinkState {
    private var stateCounter = 0
    private val sourceCount = AnimeSource.values().size

    fun reset(){
        stateCounter = 0
    }
    fun logNextState(){
        stateCounter++
        LogUtil.logMessage("LoadLinkPlayState",stateCounter.toString())
    }
}
