// Small working replacement for exomedia (com.devbrackets.android.exomedia): told, about once a second,
// how much of the media item is buffered (0-100).
package com.devbrackets.android.exomedia.listener

fun interface OnBufferUpdateListener {
    fun onBufferingUpdate(percent: Int)
}
