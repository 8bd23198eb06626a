// Small working replacement for exomedia's video view (com.devbrackets.android.exomedia.ui.widget), which
// no registry reachable here serves. It hands on to ExoPlayer 2.19.1: an ExoPlayer renders into a
// SurfaceView kept at the video's aspect ratio; the exomedia listeners are told of the player's state.
package com.devbrackets.android.exomedia.ui.widget

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.SurfaceView
import android.widget.FrameLayout
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener
import com.devbrackets.android.exomedia.listener.OnCompletionListener
import com.devbrackets.android.exomedia.listener.OnPreparedListener
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoSize

class VideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val player: ExoPlayer = ExoPlayer.Builder(context).build()
    private val frame = AspectRatioFrameLayout(context)
    private val surface = SurfaceView(context)
    private val handler = Handler(Looper.getMainLooper())

    private var onPreparedListener: OnPreparedListener? = null
    private var onCompletionListener: OnCompletionListener? = null
    private var onBufferUpdateListener: OnBufferUpdateListener? = null
    private var analyticsListener: AnalyticsListener? = null

    /** Set once the current media item first became ready; cleared by setVideoURI. */
    private var prepared = false

    /** Tells the buffer listener the buffered share, again each second while the player is loading. */
    private val bufferPoll = object : Runnable {
        override fun run() {
            handler.removeCallbacks(this)
            onBufferUpdateListener?.onBufferingUpdate(player.bufferedPercentage)
            if (player.isLoading) handler.postDelayed(this, BUFFER_POLL_MS)
        }
    }

    init {
        frame.addView(surface, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(frame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        player.setVideoSurfaceView(surface)
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> if (!prepared) {
                        prepared = true
                        onPreparedListener?.onPrepared()
                    }
                    Player.STATE_ENDED -> onCompletionListener?.onCompletion()
                }
            }

            override fun onIsLoadingChanged(isLoading: Boolean) {
                bufferPoll.run()
            }

            override fun onVideoSizeChanged(videoSize: VideoSize) {
                if (videoSize.width > 0 && videoSize.height > 0) {
                    frame.setAspectRatio(videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height)
                }
            }
        })
    }

    fun setOnPreparedListener(listener: OnPreparedListener?) {
        onPreparedListener = listener
    }

    fun setOnCompletionListener(listener: OnCompletionListener?) {
        onCompletionListener = listener
    }

    fun setOnBufferUpdateListener(listener: OnBufferUpdateListener?) {
        onBufferUpdateListener = listener
    }

    fun setAnalyticsListener(listener: AnalyticsListener?) {
        analyticsListener?.let { player.removeAnalyticsListener(it) }
        analyticsListener = listener
        listener?.let { player.addAnalyticsListener(it) }
    }

    /**
     * Plays [uri] through [mediaSource]; without one, a source is built for the URI (HLS or progressive,
     * plain HTTP with no extra headers).
     */
    fun setVideoURI(uri: Uri, mediaSource: MediaSource?) {
        prepared = false
        player.setMediaSource(mediaSource ?: sourceFor(uri))
        player.prepare()
    }

    private fun sourceFor(uri: Uri): MediaSource {
        val dataSourceFactory = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
        val item = MediaItem.fromUri(uri)
        // Only HLS is told apart here, so DASH and SmoothStreaming URIs go to the progressive
        // source; exomedia's source provider builds each of these as its own kind of source.
        return if (Util.inferContentType(uri) == C.CONTENT_TYPE_HLS) {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(item)
        } else {
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(item)
        }
    }

    fun start() {
        player.play()
    }

    fun pause() {
        player.pause()
    }

    /** True while playback is wanted and the item is buffering or playing. */
    val isPlaying: Boolean
        get() = player.playWhenReady &&
            (player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_BUFFERING)

    fun seekTo(milliseconds: Long) {
        player.seekTo(milliseconds)
    }

    val currentPosition: Long
        get() = player.currentPosition

    /** The item's length in milliseconds, 0 while unknown. */
    val duration: Long
        get() = player.duration.takeIf { it != C.TIME_UNSET } ?: 0

    fun getPlaybackSpeed(): Float = player.playbackParameters.speed

    fun setPlaybackSpeed(speed: Float) {
        player.setPlaybackSpeed(speed)
    }

    /**
     * Callers must call this themselves: detaching this view from its window keeps the player
     * alive, unlike exomedia's VideoView, which by default releases on detach.
     */
    fun release() {
        handler.removeCallbacks(bufferPoll)
        player.release()
    }

    private companion object {
        const val BUFFER_POLL_MS = 1000L
    }
}
