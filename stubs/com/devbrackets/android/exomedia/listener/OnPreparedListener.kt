// Small working replacement for exomedia (com.devbrackets.android.exomedia), which no registry reachable
// here serves: told once a media item is ready to play.
package com.devbrackets.android.exomedia.listener

fun interface OnPreparedListener {
    fun onPrepared()
}
