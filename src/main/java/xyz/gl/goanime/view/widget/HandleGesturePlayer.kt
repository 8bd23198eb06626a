/*
 * Turns touches on a VideoView into player actions. The owner forwards every MotionEvent to
 * handleTouchEvent, which feeds a GestureDetector and, on lift or cancel, applies any pending seek
 * and resets state. The first scroll fixes the gesture's mode and its starting volume and
 * brightness; later scrolls compute from total finger travel against those start values, not from
 * step deltas.
 */
package xyz.gl.goanime.view.widget

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.WindowManager
import com.devbrackets.android.exomedia.ui.widget.VideoView
import unnamed.PlayerSettings
import kotlin.math.abs

/**
 * The player's touch gestures on the video: a tap toggles the controls, a horizontal swipe seeks
 * (applied when the finger lifts), a vertical swipe on the right half changes the volume and on
 * the left half the screen brightness.
 */
class HandleGesturePlayer(
    private val activity: Activity,
    private val videoView: VideoView,
    private val listener: GestureListener
) {

    interface GestureListener {
        fun onVideoTap()
        fun onVolumeChanged(vol: Int)
        fun onBrightnessChanged(brightness: Int)
        /** [seek] is the target time, [millis] the signed offset from the current time. */
        fun onSeekChanged(seek: Long, millis: Int)
        fun onSeekHidden()
    }

    private enum class Mode { NONE, SEEK, VOLUME, BRIGHTNESS }

    private val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var mode = Mode.NONE
    private var startVolume = 0
    private var startBrightness = 0.5f
    /**
     * -1 means no target; any value of 0 or more is applied on lift.
     */
    private var seekTarget = -1L

    private val detector = GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on down lets the detector deliver the later scroll and tap events.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener.onVideoTap()
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val start = e1 ?: return false
            val dx = e2.x - start.x
            // Reversed so that moving the finger up gives a positive dy.
            val dy = start.y - e2.y
            val width = videoView.width.coerceAtLeast(1)
            val height = videoView.height.coerceAtLeast(1)
            if (mode == Mode.NONE) {
                mode = when {
                    // A mostly horizontal swipe seeks only on a video with a known duration; a
                    // vertical swipe picks its side by where it started. A disabled setting leaves
                    // mode NONE, so the next scroll decides again.
                    abs(dx) > abs(dy) -> if (videoView.duration > 0) Mode.SEEK else Mode.NONE
                    start.x > width / 2f -> if (PlayerSettings.gestureVolume(activity)) Mode.VOLUME else Mode.NONE
                    else -> if (PlayerSettings.gestureBrightness(activity)) Mode.BRIGHTNESS else Mode.NONE
                }
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                val current = activity.window.attributes.screenBrightness
                // A negative window brightness means the system default, counted here as half.
                startBrightness = if (current < 0) 0.5f else current
            }
            when (mode) {
                Mode.SEEK -> {
                    // A swipe across the whole width moves 90 seconds.
                    val offset = (dx / width * 90000).toInt()
                    val duration = videoView.duration
                    seekTarget = (videoView.currentPosition + offset).coerceIn(0, duration)
                    listener.onSeekChanged(seekTarget, (seekTarget - videoView.currentPosition).toInt())
                }
                Mode.VOLUME -> {
                    val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    // Example: max 15, start 5, a swipe up half the height gives 12.5, so 12; the
                    // listener gets 12 * 100 / 15 = 80 percent.
                    val volume = (startVolume + dy / height * max).toInt().coerceIn(0, max)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
                    listener.onVolumeChanged(if (max > 0) volume * 100 / max else 0)
                }
                Mode.BRIGHTNESS -> {
                    // A full-height swipe spans the whole range; the floor is 0.01, not 0.
                    val brightness = (startBrightness + dy / height).coerceIn(0.01f, 1f)
                    val attributes: WindowManager.LayoutParams = activity.window.attributes
                    attributes.screenBrightness = brightness
                    activity.window.attributes = attributes
                    listener.onBrightnessChanged((brightness * 100).toInt())
                }
                Mode.NONE -> return false
            }
            return true
        }
    })

    fun handleTouchEvent(event: MotionEvent) {
        detector.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            if (mode == Mode.SEEK && seekTarget >= 0) {
                videoView.seekTo(seekTarget)
                listener.onSeekHidden()
            }
            mode = Mode.NONE
            seekTarget = -1
        }
    }
}
