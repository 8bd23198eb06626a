package unnamed

import android.view.Surface
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.analytics.AnalyticsListener

/**
 * An ExoPlayer AnalyticsListener whose methods do nothing, so a subclass overrides only what it
 * needs; it also hands ExoPlayer 2.19's error and first-frame calls on in their older forms
 * (an ExoPlaybackException, a Surface).
 */
open class AnalyticsListenerAdapter : AnalyticsListener {

    open fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: ExoPlaybackException) {}

    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) {
        onPlayerError(eventTime, error as? ExoPlaybackException
            ?: ExoPlaybackException.createForUnexpected(RuntimeException(error), error.errorCode))
    }

    open fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, surface: Surface?) {}

    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
        onRenderedFirstFrame(eventTime, output as? Surface)
    }
}
