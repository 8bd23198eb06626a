// Small working replacement for exomedia (com.devbrackets.android.exomedia): told when playback reaches
// the end of the media item.
package com.devbrackets.android.exomedia.listener

fun interface OnCompletionListener {
    fun onCompletion()
}
