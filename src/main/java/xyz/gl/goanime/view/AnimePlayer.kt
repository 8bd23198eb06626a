/*
 * Runs full-screen episode playback for one anime: it reads the anime and episode index from the
 * launching intent, asks AnimeLoader for playable links, and feeds the chosen link to videoView
 * through an HTTP or HLS media source. Links arrive through onLinksLoaded, are sorted by quality,
 * and the selected index advances on player errors. A PlayerHandler holding a weak reference
 * drives two timed messages: a one-second progress refresh and the auto-hide of the toolbar,
 * bottom bar and banner. Watch progress is written to AnimeDatabase whenever the player becomes
 * ready, on completion and before picture-in-picture. Interstitial ads can run before an episode
 * loads and when the screen is destroyed.
 */
package xyz.gl.goanime.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.util.Log
import android.util.Rational
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener
import com.devbrackets.android.exomedia.listener.OnCompletionListener
import com.devbrackets.android.exomedia.listener.OnPreparedListener
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource

import kotlinx.android.synthetic.main.player.*

import org.greenrobot.eventbus.EventBus

import java.lang.ref.WeakReference
import java.util.Comparator

import unnamed.ActiveSubscription
import unnamed.ActivityStateUtils
import unnamed.AdCallbacks
import unnamed.AdManager
import unnamed.AnalyticsListenerAdapter
import unnamed.AnimeDatabase
import unnamed.AnimeLoader
import unnamed.AppSettings
import io.reactivex.disposables.CompositeDisposable
import unnamed.LinkCallback
import unnamed.PlayLinkState
import unnamed.PlayerSettings
import unnamed.TimeFormatter
import unnamed.UserAgentProvider
import unnamed.getNavbarWidth
import unnamed.getStatusBarHeight
import unnamed.isTabletDevice
import unnamed.setTransparentNavbar
import unnamed.logException
import unnamed.logMessage

import xyz.gl.goanime.R
import xyz.gl.goanime.ads.BannerWrapper
import xyz.gl.goanime.bus.BusEvent
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay
import xyz.gl.goanime.utils.ScreenOrientationPlayer
import xyz.gl.goanime.view.fragment.ChooseEpisodeFragment
import xyz.gl.goanime.view.fragment.ChooseQualityPlayerFragment
import xyz.gl.goanime.view.widget.HandleGesturePlayer

class AnimePlayer : BaseActivity(),
    OnPreparedListener,
    OnCompletionListener,
    OnBufferUpdateListener,
    HandleGesturePlayer.GestureListener,
    ChooseEpisodeFragment.OnEpisodeSelectedListener,
    LinkCallback {

    /**
     * Created only when picture-in-picture is supported, so enterPip returns early otherwise and
     * never touches it uninitialized.
     */
    private lateinit var pictureInPictureParamsBuilder: PictureInPictureParams.Builder
    /**
     * Holds the initial system UI flags written by setFullScreenFlags.
     */
    private var systemUiFlags: Int = 0

    companion object {

        private const val TAG = "AnimePlayer"

        /**
         * Packs the anime as a Parcelable plus the episode index under the same keys that
         * readIntentExtras and onNewIntent read back.
         */
        fun start(context: Context, anime: Anime, positionEpisode: Int) {
            val intent = Intent(context, AnimePlayer::class.java)
            intent.putExtra("anime", anime as Parcelable)
            intent.putExtra("position_episode", positionEpisode)
            context.startActivity(intent)
        }
    }

    /**
     * Requires mCurrentEpisode to be set by loadEpisode first, or the non-null assertion throws.
     * It stores the anime as recent with the current episode id, saves the position and duration
     * of that episode, then posts UPDATE_PROGRESS_PLAY_EPISODES on the event bus.
     */
    private fun saveWatchProgress() {
        val db = AnimeDatabase.getInstance(this)
        db.saveRecent(mAnime.copy(), mCurrentEpisode!!.id, true)
        db.saveProgress(
            mAnime,
            mCurrentEpisode!!,
            videoView.currentPosition,
            videoView.duration
        )
        EventBus.getDefault()
            .post(BusEvent.UPDATE_PROGRESS_PLAY_EPISODES)
    }

    /**
     * Set in setupHideDelay; onKeyDown uses it to decide whether a key press should bring back the
     * controls.
     */
    private var isTablet: Boolean = false

    private lateinit var handleGesturePlayer: HandleGesturePlayer

    /**
     * Wires this activity as the prepared, completion and buffer listener, and adds an analytics
     * listener that handles errors, state changes, first frame and video size.
     */
    private fun setupPlayerListeners() {
        videoView.setOnBufferUpdateListener(this)
        videoView.setOnPreparedListener(this)
        videoView.setOnCompletionListener(this)
        videoView.setAnalyticsListener(object : AnalyticsListenerAdapter() {
            override fun onPlayerError(
                eventTime: AnalyticsListener.EventTime, error: ExoPlaybackException
            ) {
                // Each player error moves to the next link in quality order via controlRetryPlay.
                controlRetryPlay()
            }

            override fun onPlayerStateChanged(
                eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean,
                playbackState: Int
            ) {
                when (playbackState) {
                    Player.STATE_BUFFERING ->
                        progress.visibility = View.VISIBLE
                    // On every transition to READY the progress loop is started while playing and
                    // stopped while paused, and the progress is saved, so pausing and resuming
                    // both persist the position.
                    Player.STATE_READY -> {
                        progress.visibility = View.GONE
                        if (playWhenReady) {
                            play.setImageResource(R.drawable.ic_pause_white_24dp)
                            delayHandler.sendEmptyMessage(
                                PlayerHandler.UPDATE_PROGRESS
                            )
                        } else {
                            play.setImageResource(R.drawable.ic_play_arrow_white_24dp)
                            delayHandler.removeMessages(
                                PlayerHandler.UPDATE_PROGRESS
                            )
                        }
                        saveWatchProgress()
                        EventBus.getDefault()
                            .post(BusEvent.CHANGED_CURRENT_EPISODE)
                    }
                    Player.STATE_ENDED -> {
                    }
                    Player.STATE_IDLE -> {
                    }
                    else -> {
                    }
                }
            }

            override fun onRenderedFirstFrame(
                eventTime: AnalyticsListener.EventTime, surface: Surface?
            ) {
                // Hides the spinner as soon as a picture is shown, even if the READY state has not
                // been reported yet.
                progress.visibility = View.GONE
            }

            override fun onVideoSizeChanged(
                eventTime: AnalyticsListener.EventTime, width: Int, height: Int,
                unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float
            ) {
                // These dimensions feed the picture-in-picture aspect ratio; invalidateOptionsMenu
                // makes onPrepareOptionsMenu run again so the pip item appears once the width is
                // above zero.
                this@AnimePlayer.videoWidth = width
                this@AnimePlayer.videoHeight = height
                invalidateOptionsMenu()
            }
        })
    }

    /**
     * Both stay 0 until the first onVideoSizeChanged, which keeps the pip menu item hidden.
     */
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0

    /**
     * Attaches handlers to the seek bar and every control button; called once from onCreate after
     * the layout is set.
     */
    private fun initEventsClick() {
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // The seek bar works in percent of duration: with duration 1,200,000 ms and
                    // progress 25, playto is 300,000 ms. Only user drags seek, so updateProgress
                    // setting the bar does not cause seeks.
                    val playto = duration * progress / 100
                    videoView.seekTo(playto)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Holding the seek bar cancels the pending auto-hide, and releasing it schedules a
                // new one after hideDelay.
                delayHandler.removeMessages(PlayerHandler.HIDE_BARS)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                delayHandler.sendEmptyMessageDelayed(PlayerHandler.HIDE_BARS, hideDelay)
            }
        })

        // Pauses playback and the auto-hide while the quality sheet is open; picking a different
        // index records the current position so onPrepared can seek back to it on the new link,
        // and closing the sheet in any way resumes playback and reschedules the hide.
        quality.setOnClickListener {
            if (currentLinksPlay.isNotEmpty()) {
                val changeQualityFragment = ChooseQualityPlayerFragment.newInstance(
                    currentLinksPlay, mCurrentPositionQuality
                )
                changeQualityFragment
                    .setOnChangeLinkPlayListener { npos ->
                        if (npos != mCurrentPositionQuality) {
                            changeQualityFragment.dismiss()
                            mCurrentPositionQuality = npos
                            resumePosition = videoView.currentPosition
                            playSelectedLink()
                        }
                    }
                changeQualityFragment
                    .setOnDismissListener {
                        videoView.start()
                        scheduleHideControls()
                    }
                changeQualityFragment.show(
                    supportFragmentManager, "CHOOSE_QUALITY"
                )
                videoView.pause()
                delayHandler.removeMessages(PlayerHandler.HIDE_BARS)
            }
        }

        play.setOnClickListener {
            if (videoView.isPlaying) {
                videoView.pause()
            } else {
                videoView.start()
            }
        }

        // Flips the stored orientation between LANDSCAPE and PORTRAIT and lets updateOrientation
        // apply it to the window and drawer padding.
        screenOrientation.setOnClickListener {
            var so = PlayerSettings.getScreenOrientationPlayer(this)
            so =
                if (so == ScreenOrientationPlayer.LANDSCAPE) ScreenOrientationPlayer.PORTRAIT else ScreenOrientationPlayer.LANDSCAPE
            if (so == ScreenOrientationPlayer.PORTRAIT) {
                screenOrientation.setImageResource(R.drawable.ic_screen_lock_portrait_white_24dp)
            } else {
                screenOrientation.setImageResource(R.drawable.ic_screen_lock_landscape_white_24dp)
            }
            PlayerSettings.setScreenOrientationPlayer(this, so)
            updateOrientation()
        }

        // Jumps 10,000 ms forward, clamped to the duration: at 1,195,000 of 1,200,000 the target
        // 1,205,000 becomes 1,200,000.
        foward10.setOnClickListener {
            var newPos = videoView.currentPosition.toLong() + 10000
            if (newPos > videoView.duration) {
                newPos = videoView.duration.toLong()
            }
            videoView.seekTo(newPos)
        }

        // Jumps 10,000 ms back, clamped at 0: from 4,000 the target -6,000 becomes 0.
        rewind10.setOnClickListener {
            var newPos = videoView.currentPosition.toLong() - 10000
            if (newPos < 0) {
                newPos = 0
            }
            videoView.seekTo(newPos)
        }
        // The dialog receives the current speed and the callback applies the chosen one, shown as
        // for example 1.5X.
        playbackSpeed.setOnClickListener {
            showPlaybackSpeedDialog(
                videoView.getPlaybackSpeed()
            ) { ps: Float ->
                videoView.setPlaybackSpeed(ps)
                playbackSpeed.text = "${ps}X"
            }
        }
    }

    /**
     * Reset whenever a new episode or intent starts, and advanced each time a batch of links
     * arrives.
     */
    private val linkState = PlayLinkState()

    // Orders links from the lowest to the highest quality
    class QualityAscendingComparator :
        Comparator<LinkPlay> {
        override fun compare(first: LinkPlay, sec: LinkPlay): Int {
            // Negating both values and swapping them gives the same order as comparing
            // first.quality to sec.quality, so 1080 and 360 sort as 360 then 1080.
            return compareValues(-sec.quality, -first.quality)
        }

    }

    /**
     * Each call appends the new batch after sorting it ascending by quality and dropping repeated
     * URLs within the batch, keeping the first one. Playback starts only when nothing is already
     * playing and the activity is active, so later batches just extend the quality list. The start
     * index comes from the 720p setting: with qualities 360, 480, 720, 1080 it is 2 for 720p and 0
     * for 360p.
     */
    override fun onLinksLoaded(links: List<LinkPlay>) {
        logMessage(TAG, "${currentLinksPlay.size} ${links.size} $links")
        val sortedLinks = links.sortedWith(QualityAscendingComparator())
                .distinctBy { it.url }
        currentLinksPlay.addAll(sortedLinks)
        linkState.logNextState()
        quality.visibility =
            if (currentLinksPlay.isNotEmpty()) View.VISIBLE else View.GONE
        if (!videoView.isPlaying && ActivityStateUtils.isActive(this)) {
            mCurrentPositionQuality =
                if (PlayerSettings.getQuality720p(this)) findIndexOf720p() else findIndexOf360p()
            playSelectedLink()
        }
    }

    /**
     * Returns the first index whose quality is at least 360, relying on the ascending order; with
     * no match it keeps the current index, which loadEpisode set to 0.
     */
    private fun findIndexOf360p(): Int {
        for (i360 in currentLinksPlay.indices) {
            val link = currentLinksPlay[i360]
            if (link.quality >= 360) {
                return i360
            }
        }
        return mCurrentPositionQuality
    }

    /**
     * Same search with 720 as the lower bound: for 360, 480, 1080 it returns 2, and for 360, 480
     * it falls back to the current index.
     */
    private fun findIndexOf720p(): Int {
        for (i720 in currentLinksPlay.indices) {
            val link = currentLinksPlay[i720]
            if (link.quality >= 720) {
                return i720
            }
        }
        return mCurrentPositionQuality
    }

    /**
     * Does nothing when the index is past the end of the list. An empty URL shows the error dialog
     * instead of playing, otherwise the media source is built from the link's headers and playback
     * starts; the seek to resumePosition happens later in onPrepared.
     */
    private fun playSelectedLink() {
        Log.wtf(TAG, "play")
        if (mCurrentPositionQuality < currentLinksPlay.size) {
            val linkPlay = currentLinksPlay[mCurrentPositionQuality]
            if (linkPlay.url.isEmpty()) {
                showPlayErrorDialog()
            } else {
                videoView.setVideoURI(
                    Uri.parse(linkPlay.url), createMediaSource(linkPlay)
                )
                quality.text = linkPlay.quality.toString()
                videoView.requestFocus()
                videoView.start()
            }
        }
    }

    private fun showPlayErrorDialog() {
        // Any exception while building or showing the dialog is logged instead of crashing.
        try {
            val dialog = MaterialDialog(this@AnimePlayer)
            dialog.title(R.string.title_dialog_error_play)
            dialog.message(R.string.warning_error_play)
            dialog.positiveButton(R.string.ok)
            dialog.show()
        } catch (e: Exception) {
            logException(e)
        }

    }

    private lateinit var mAnime: Anime
    /**
     * Index into currentLinksPlay of the link now playing; reset to 0 in loadEpisode and raised by
     * controlRetryPlay or the quality sheet.
     */
    private var mCurrentPositionQuality: Int = 0
    private lateinit var delayHandler: PlayerHandler

    /**
     * Remembers that playback was running when the activity stopped, so onStart resumes only in
     * that case and a user pause stays paused.
     */
    private var resumeAfterStop: Boolean = false

    override fun onStart() {
        if (resumeAfterStop) {
            videoView.start()
            resumeAfterStop = false
        }
        super.onStart()
    }

    override fun onStop() {
        logMessage(TAG, "onStop")
        if (videoView.isPlaying) {
            resumeAfterStop = true
            videoView.pause()
        }
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Saves the final position, then moves to the following episode when hasNextEpisode allows it,
     * passing the next button as the view argument.
     */
    override fun onCompletion() {
        logMessage(TAG, "onCompletion")
        saveWatchProgress()
        if (hasNextEpisode()) {
            onNext(next)
        }
    }

    /**
     * Both navigation handlers go through onEpisodeSelected, which clears links and loads the new
     * index; the buttons are disabled at the ends by updateNextButton and updatePreviousButton.
     */
    fun onNext(view: View) {
        onEpisodeSelected(episodeIndex + 1)
    }

    fun onPrevious(view: View) {
        onEpisodeSelected(episodeIndex - 1)
    }

    /**
     * Links for the current episode in ascending quality; cleared on every episode change.
     */
    private var currentLinksPlay: ArrayList<LinkPlay> = ArrayList()

    /**
     * Holds the pending link loading; loadEpisode replaces it with the disposable returned by
     * AnimeLoader, and onEpisodeSelected, onNewIntent and onDestroy dispose it.
     */
    private var subscription = CompositeDisposable()

    /**
     * Advances only while a higher index exists: with three links it goes from 0 to 1 and from 1
     * to 2, and at index 2 it stops without a toast. The current position is kept only when above
     * 0, so a failure before playback keeps the earlier resume point.
     */
    private fun controlRetryPlay() {
        if (mCurrentPositionQuality < currentLinksPlay.size - 1) {
            mCurrentPositionQuality++
            if (videoView.currentPosition > 0) {
                resumePosition = videoView.currentPosition
            }
            playSelectedLink()
            Toast.makeText(
                this,
                R.string.retry_another_link, Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    /**
     * Set in onPrepared; updateProgress skips the seek bar update while it is 0, which avoids
     * dividing by zero.
     */
    private var duration: Long = 0

    /**
     * Milliseconds to seek to after the next prepare; filled from the database in loadEpisode or
     * from the player when switching links.
     */
    private var resumePosition: Long = 0
    private var mCurrentEpisode: Episode? = null

    private var episodeIndex: Int = 0
    /**
     * Auto-hide delay in milliseconds, raised to 15,000 on tablets by setupHideDelay.
     */
    private var hideDelay = 10000L
    /**
     * Used by onDestroy so the exit interstitial is shown only when an episode was loaded and
     * links were found.
     */
    private val hasPlayableLinks: Boolean
        get() = mCurrentEpisode != null && currentLinksPlay.isNotEmpty()
    /**
     * hideControls moves the toolbar to a negative offset and showControls back to 0, so a
     * non-negative value means the controls are on screen.
     */
    private val isControlsVisible: Boolean
        get() = toolbar.translationY >= 0

    private lateinit var mAnimeDb: AnimeDatabase

    private fun updateSpeedText() {
        playbackSpeed.text = "${videoView.getPlaybackSpeed()}X"
    }

    private fun updatePreviousButton() {
        // Movies never enable previous; otherwise it is enabled from the second episode on and
        // shown at half opacity when disabled.
        val enablebtn = episodeIndex > 0 && !mAnime.isMovie
        previous.isEnabled = enablebtn
        previous.alpha = if (enablebtn) 1.0f else 0.5f
    }

    private fun updateNextButton() {
        val enablebtn = hasNextEpisode()
        next.isEnabled = enablebtn
        next.alpha = if (enablebtn) 1.0f else 0.5f
    }

    /**
     * True while a later episode exists and the anime is not a movie: with 12 episodes index 10
     * gives true and index 11 gives false.
     */
    fun hasNextEpisode(): Boolean {
        return episodeIndex < mAnime.episodes.size - 1 && !mAnime.isMovie
    }

    /**
     * A tap toggles the controls: a toolbar moved up by hideControls means they are hidden, so the
     * tap restores them; otherwise it hides both the controls and the system bars.
     */
    override fun onVideoTap() {
        if (toolbar.translationY < 0) {
            restoreUi()
        } else {
            hideUiFully()
        }
    }

    /**
     * Brings back the system bars, slides the controls in and schedules them to hide again after
     * hideDelay.
     */
    private fun restoreUi() {
        toggleSystemUi()
        showControls()
        scheduleHideControls()
    }

    /**
     * Cancels any pending hide first so a message sent before the controls were shown does not
     * hide them right away.
     */
    private fun showControls() {
        delayHandler.removeMessages(PlayerHandler.HIDE_BARS)
        toolbar.animate()
            .translationY(0f)
            .start()
        bottom.animate()
            .translationY(0f)
            .start()
        banner.animate()
            .translationY(0f)
            .start()
    }

    /**
     * Pauses playback and the auto-hide while asking; the dialog cannot be cancelled, so only exit
     * or cancel close it, and cancel resumes both.
     */
    private fun showDialogConfirmExit() {
        videoView.pause()
        delayHandler.removeMessages(PlayerHandler.HIDE_BARS)
        val dialog = MaterialDialog(this@AnimePlayer)
        dialog.message(R.string.confirm_exit_play)
        dialog.cancelable(false)
        dialog.positiveButton(R.string.exit) {
            finish()
        }
        dialog.negativeButton(R.string.cancel) {
            videoView.start()
            delayHandler.sendEmptyMessageDelayed(PlayerHandler.HIDE_BARS, hideDelay)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun scheduleHideControls() {
        delayHandler.sendEmptyMessageDelayed(PlayerHandler.HIDE_BARS, hideDelay)
    }

    /**
     * XOR flips the hide-navigation, fullscreen and layout-stable flags from their current state,
     * while IMMERSIVE_STICKY is always set, so calling it twice returns the first three flags to
     * where they were.
     */
    private fun toggleSystemUi() {
        var newUiOptions = window.decorView.systemUiVisibility
        newUiOptions = newUiOptions xor View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        newUiOptions = newUiOptions xor View.SYSTEM_UI_FLAG_FULLSCREEN
        newUiOptions = newUiOptions xor View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        newUiOptions = newUiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility = newUiOptions
    }

    /**
     * Replaces every flag with a fixed set that hides both bars and keeps the layout stable.
     */
    private fun hideSystemUi() {
        val visibility: Int = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        window.decorView.systemUiVisibility = visibility
    }

    /**
     * Formats a signed duration as minutes and seconds without hours: -75,000 becomes "-01 : 15",
     * 5,000 becomes "+00 : 05" and 3,900,000 becomes "+65 : 00".
     */
    private fun formatTime(millis: Long): String {
        var seconds = (Math.abs(millis) / 1000).toInt()
        val minutes = seconds / 60
        seconds = seconds % 60
        val secondsString = if (seconds < 10) "0$seconds" else "" + seconds
        val minutesString = if (minutes < 10) "0$minutes" else "" + minutes
        return (if (millis < 0) "-" else "+") + minutesString + " : " + secondsString
    }

    /**
     * Slides the toolbar up by its height, the bottom bar down by its height, and the banner up by
     * its top margin plus its height so it leaves the screen; the episode drawer is closed too.
     */
    private fun hideControls() {
        toolbar.animate()
            .translationY((-toolbar.height).toFloat())
            .start()
        bottom.animate()
            .translationY(bottom.height.toFloat())
            .start()
        banner.animate()
            .translationY(
                -resources.getDimensionPixelOffset(R.dimen.margin_top_banner_player) - resources
                    .getDimensionPixelOffset(R.dimen.banner_height)
                    .toFloat()
            )
            .start()
        drawer.closeDrawer(GravityCompat.END)
    }

    private fun hideUiFully() {
        hideSystemUi()
        hideControls()
    }

    /**
     * Posts to the main looper and keeps only a weak reference, so queued messages do not hold the
     * activity; messages arriving after it is collected are ignored.
     */
    internal class PlayerHandler(val reference: WeakReference<AnimePlayer>) : Handler() {

        companion object {
            /**
             * Message codes: HIDE_BARS hides bars and controls, UPDATE_PROGRESS refreshes the time
             * label and seek bar.
             */
            val HIDE_BARS = 1
            val UPDATE_PROGRESS = 0
        }

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                UPDATE_PROGRESS -> if (reference.get() != null) {
                    reference.get()!!.updateProgress()
                }
                HIDE_BARS -> if (reference.get() != null) {
                    reference.get()!!.hideSystemUi()
                    reference.get()!!.hideControls()
                }
                else -> {
                }
            }
        }

    }

    /**
     * Reschedules itself every 1,000 ms until the READY-paused state removes the message. At
     * 300,000 of 1,200,000 ms the bar shows 25.
     */
    private fun updateProgress() {
        if (duration > 0) {
            val currentPosition = videoView.currentPosition
            current.text = TimeFormatter.format(currentPosition)
            seekbar.progress = (currentPosition * 100 / duration)
                .toInt()
        }
        delayHandler.sendEmptyMessageDelayed(
            PlayerHandler.UPDATE_PROGRESS, 1000
        )
    }

    private fun initNavigation() {

    }

    /**
     * The class loader is set so the Anime parcelable can be read from the bundle; a missing anime
     * extra throws on the non-null assertion, and the episode index defaults to 0.
     */
    private fun readIntentExtras() {
        val extras = intent.extras
        if (extras != null) {
            extras.classLoader = javaClass.classLoader
            this.mAnime = extras.getParcelable<Anime>("anime")!!
            episodeIndex = extras.getInt("position_episode", 0)
        }
    }

    /**
     * Starts in immersive layout with navigation hidden but without the fullscreen flag, and keeps
     * the screen on while this activity is shown.
     */
    private fun setFullScreenFlags() {
        systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window
            .decorView
            .systemUiVisibility = systemUiFlags
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Landscape locks to sensor landscape and pads the drawer on the right by the navigation bar
     * width, portrait locks to portrait with top padding only; both pad the top by the status bar
     * height.
     */
    private fun updateOrientation() {
        val sob = PlayerSettings.getScreenOrientationPlayer(this)
        if (sob == ScreenOrientationPlayer.LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            navigation.setPadding(
                0,
                getStatusBarHeight(this),
                getNavbarWidth(this),
                0
            )
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            navigation.setPadding(
                0,
                getStatusBarHeight(this),
                0,
                0
            )
        }
        if (sob == ScreenOrientationPlayer.LANDSCAPE) {
            screenOrientation.setImageResource(R.drawable.ic_screen_lock_portrait_white_24dp)
        } else {
            screenOrientation.setImageResource(R.drawable.ic_screen_lock_landscape_white_24dp)
        }
    }

    /**
     * Needs mAnime, so it must run after readIntentExtras.
     */
    private fun setupToolbar() {
        toolbar.setTitleTextColor(Color.WHITE)
        toolbar.setSubtitleTextColor(Color.WHITE)
        toolbar.navigationIcon = ContextCompat
            .getDrawable(this, R.drawable.ic_arrow_back_white_24dp)
        toolbar.title = mAnime.title
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Order matters: extras are read before the toolbar uses the title, the handler exists before
     * any listener can post to it, views are set up only after setContentView, and
     * checkRecentEpisode runs last because it starts loading an episode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActiveSubscription.resetSession()
        setTransparentNavbar(Color.parseColor("#90000000"))
        setFullScreenFlags()
        readIntentExtras()
        mAnimeDb = AnimeDatabase.getInstance(this)
        delayHandler = PlayerHandler(WeakReference(this))
        setContentView(R.layout.player)
        updateOrientation()
        setupHideDelay()
        setupToolbar()
        initNavigation()
        setupPlayerListeners()
        initGestures()
        initEventsClick()
        initPictureInPicture()
        setupEpisodeDrawer()
        setupBanner()
        updateNextButton()
        updatePreviousButton()
        checkRecentEpisode()
    }

    /**
     * Finds the index of the episode last watched, keeping the last match and 0 when no id
     * matches. When it differs from the requested index, a dialog offers to continue at that
     * episode or play the requested one; otherwise the requested episode loads directly. The
     * {last_eps} placeholder in the message is replaced by that episode's name.
     */
    private fun checkRecentEpisode() {
        toolbar.title = mAnime.title
        videoView.pause()
        if (mAnimeDb.hasRecent(mAnime.id)) {
            val episodeName = mAnimeDb.getLastEpisodeId(mAnime.id)
            var lastIndex = 0
            mAnime.episodes.forEachIndexed { index, episode ->
                if (episode.id == episodeName) lastIndex = index
            }
            if (lastIndex != episodeIndex) {
                val dialog = MaterialDialog(this@AnimePlayer)
                val msg = getString(R.string.ask_continue_play_last_eps)
                dialog.message(
                    null,
                    msg.replace(
                        "{last_eps}", mAnime.episodes[lastIndex].name
                    )
                )
                dialog.positiveButton(R.string.play_continue) {
                    episodeIndex = lastIndex
                    loadEpisode()
                    dialog.dismiss()
                }
                dialog.negativeButton(R.string.play_over) {
                    loadEpisode()
                    dialog.dismiss()
                }
                dialog.show()
            } else {
                loadEpisode()
            }
        } else loadEpisode()
    }

    /**
     * The banner loads only when it is enabled in settings, ads are available and allowed, and the
     * user is not premium; otherwise it is removed from the layout.
     */
    private fun setupBanner() {
        if (AppSettings.isPlayerBannerEnabled() &&
            ActiveSubscription
            .isAdsAvailable() &&
            ActiveSubscription.canShowAds() && !ActiveSubscription.isPremium()
        ) {
            banner.setAdUnitId(AppSettings.getPlayerBannerId())
            banner.setSize(BannerWrapper.BannerSize.SMALL)
            banner.loadAd()
        } else {
            banner.visibility = View.GONE
        }
    }

    /**
     * Puts the episode list in the navigation drawer and pauses the auto-hide while the drawer is
     * open, rescheduling it on close. Errors while setting it up are printed and ignored.
     */
    private fun setupEpisodeDrawer() {
        try {
            val newEpsListFragment = ChooseEpisodeFragment.newInstance(
                mAnime
            )
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.navigation, newEpsListFragment)
                .commit()
            drawer.addDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerOpened(drawerView: View) {
                    delayHandler.removeMessages(PlayerHandler.HIDE_BARS)
                }

                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

                }

                override fun onDrawerClosed(drawerView: View) {
                    delayHandler.sendEmptyMessageDelayed(PlayerHandler.HIDE_BARS, hideDelay)
                }

                override fun onDrawerStateChanged(newState: Int) {

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun initPictureInPicture() {
        if (isPipSupported) {
            pictureInPictureParamsBuilder = PictureInPictureParams.Builder()
        }
    }

    /**
     * Uses the size reported by onVideoSizeChanged as the aspect ratio. If building the params or
     * entering the mode throws, for example for a ratio the platform rejects, the catch enters
     * picture-in-picture again with 16:9.
     */
    private fun enterPip() {
        if (!isPipSupported) {
            return
        }
        if (videoView == null) return
        hideControls()
        try {
            val num = videoWidth
            val denom = videoHeight
            val rational = Rational(num, denom)
            pictureInPictureParamsBuilder
                .setAspectRatio(rational)
                .build()
            enterPictureInPictureMode(pictureInPictureParamsBuilder.build())
        } catch (e: Exception) {
            e.printStackTrace()
            val rational = Rational(16, 9)
            pictureInPictureParamsBuilder
                .setAspectRatio(rational)
                .build()
            enterPictureInPictureMode(pictureInPictureParamsBuilder.build())
        }

    }

    /**
     * In picture-in-picture the controls stay hidden; leaving it shows them and schedules the
     * usual hide.
     */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean, newConfig: Configuration?
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (isInPictureInPictureMode) {
            hideControls()
        } else {
            showControls()
            delayHandler.sendEmptyMessageDelayed(PlayerHandler.HIDE_BARS, hideDelay)
        }
    }

    /**
     * Re-enables the controls that loadEpisode disabled and records the duration. The saved
     * position is applied only when it lies in 1 to duration minus 1: 0 starts from the beginning,
     * and a value at or beyond the end is ignored.
     */
    override fun onPrepared() {
        play.isEnabled = true
        foward10.isEnabled = true
        rewind10.isEnabled = true
        seekbar.isEnabled = true
        playbackSpeed.isEnabled = true
        duration = videoView.duration
        total.text = TimeFormatter.format(duration)
        hideControls()
        hideSystemUi()
        updateSpeedText()
        if (1 <= resumePosition && resumePosition < duration) {
            videoView.seekTo(resumePosition)
        }
    }

    /**
     * Reports RESULT_OK to the caller on every way out of the activity.
     */
    override fun finish() {
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    /**
     * Both gesture callbacks show the overlay only when the matching gesture is enabled in
     * settings; the touch listener hides it on finger lift.
     */
    override fun onVolumeChanged(vol: Int) {
        if (PlayerSettings.gestureVolume(this)) {
            infoSwipe.visibility = View.VISIBLE
            infoSwipe.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this, R.drawable.ic_volume_up_white_96dp),
                null,
                null,
                null
            )
            infoSwipe.text = vol.toString()
        }
    }

    override fun onBrightnessChanged(brightness: Int) {
        if (PlayerSettings.gestureBrightness(this)) {
            infoSwipe.visibility = View.VISIBLE
            infoSwipe.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this, R.drawable.ic_brightness_high_white_96dp),
                null,
                null,
                null
            )
            infoSwipe.text = brightness.toString()
        }
    }

    /**
     * The listener returns true for every event, so the video view consumes all touches; gestures
     * are passed on only from API 18.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initGestures() {
        handleGesturePlayer = HandleGesturePlayer(this, videoView, this)
        videoView.setOnTouchListener(
            View.OnTouchListener { _, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    infoSwipe.visibility = View.GONE
                }
                val sdkInt = Build.VERSION.SDK_INT
                if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    handleGesturePlayer.handleTouchEvent(motionEvent)
                }
                true
            })
    }

    /**
     * Shows the jump and the target together: with millis 10,000 and seek 70,000 the text is "+00
     * : 10(01 : 10)", the target losing its plus sign.
     */
    override fun onSeekChanged(seek: Long, millis: Int) {
        time_seek.visibility = View.VISIBLE
        time_seek.text = (formatTime(millis.toLong()) + "(" + formatTime(seek).replace("+", "")
                + ")")
    }

    override fun onSeekHidden() {
        time_seek.visibility = View.GONE
    }

    /**
     * The buffer percentage uses the same 0 to 100 scale as the seek bar progress.
     */
    override fun onBufferingUpdate(percent: Int) {
        seekbar.secondaryProgress = percent
    }

    /**
     * On tablets, a key press while the controls are hidden only brings them back and is consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (isTablet && !isControlsVisible) {
            restoreUi()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyMultiple(
        keyCode: Int,
        repeatCount: Int,
        event: KeyEvent
    ): Boolean {
        return super.onKeyMultiple(keyCode, repeatCount, event)
    }

    /**
     * Back closes the drawer first, asks for confirmation while playing, and otherwise leaves
     * normally.
     */
    override fun onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END)
        } else if (videoView.isPlaying) {
            showDialogConfirmExit()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The exit interstitial needs it enabled, ads available and allowed, playable links and a
     * non-premium user; its listener is cleared first so onAdClosed does not load an episode. Then
     * the link loader is disposed, the player released and the banner destroyed before the session
     * is reset.
     */
    override fun onDestroy() {
        if (AppSettings.isExitInterstitialEnabled() && ActiveSubscription.isAdsAvailable() && ActiveSubscription.canShowAds() && hasPlayableLinks) {
            if (!ActiveSubscription.isPremium()) {
                AdManager.getInstance(this).setListener(null)
                AdManager.getInstance(this).show()
            }
        }
        subscription.dispose()
        videoView.release()
        banner.destroy()
        ActiveSubscription.resetSession()
        super.onDestroy()
    }

    /**
     * Clears the old links and disposes the pending loader before starting, so links from the
     * previous episode cannot be added to the new list.
     */
    override fun onEpisodeSelected(position: Int) {
        logMessage(TAG, "onChangedEpisode $position")
        progress.visibility = View.VISIBLE
        currentLinksPlay.clear()
        episodeIndex = position
        linkState.reset()
        subscription.dispose()
        updateNextButton()
        updatePreviousButton()
        startPlayWithAds()
        drawer.closeDrawer(GravityCompat.END)
    }

    /**
     * An interstitial is tried only when timeSinceLastAd exceeds 300000 and the user is not
     * premium. If the ad is loaded and allowed, playback pauses and the episode loads from
     * onAdClosed; in every other case it loads at once.
     */
    private fun startPlayWithAds() {
        logMessage(TAG, "startPlayWithAds")
        val canshow = ActiveSubscription
            .timeSinceLastAd() >
                300000L

        if (canshow &&
            !ActiveSubscription
            .isPremium()
        ) {
            logMessage(
                TAG, "startPlayWithAds $canshow"
            )
            val listener: (AdCallbacks.Listener) =
                object : AdCallbacks.Listener {
                    override fun onAdShown() {
                        ActiveSubscription.markAdShown()
                        this@AnimePlayer.progress.visibility = View.VISIBLE
                    }

                    override fun onAdFailed() {
                    }

                    override fun onAdClicked() {
                    }

                    override fun onAdClosed() {
                        loadEpisode()
                    }

                    override fun onAdLoaded() {
                    }

                }
            val am = AdManager.getInstance(this)
            am.setListener(listener)
            if (am.isLoaded() &&
                ActiveSubscription
                .canShowAds() &&
                ActiveSubscription
                .isAdsAvailable() && !ActiveSubscription
                .isPremium()
            ) {
                videoView.pause()
                am.show()
            } else loadEpisode()
        } else {
            loadEpisode()
        }
    }

    /**
     * Also records whether the device is a tablet for onKeyDown.
     */
    private fun setupHideDelay() {
        isTablet = isTabletDevice(this)
        if (isTablet) {
            hideDelay = 15000L
        }

    }

    /**
     * The link's own user agent wins over the default one, and Referer, Cookie, Origin and Range
     * headers are sent only when non-empty. A URL containing m3u8 or a link marked isHls gets an
     * HLS source; everything else is played as a progressive file.
     */
    private fun createMediaSource(play: LinkPlay): MediaSource {
        val dataSourceFactory: DefaultHttpDataSource.Factory =
            DefaultHttpDataSource.Factory().setUserAgent(
                if (play.userAgent.isNotEmpty()) play.userAgent else UserAgentProvider.getUserAgent()).setConnectTimeoutMs(
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS).setReadTimeoutMs(
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS).setAllowCrossProtocolRedirects(true)
        val requestProperties = HttpDataSource.RequestProperties()
        if (play.referer.isNotEmpty()) {
            requestProperties.set("Referer", play.referer)
        }
        if (play.cookie.isNotEmpty()) {
            requestProperties.set("Cookie", play.cookie)
        }
        if (play.origin.isNotEmpty()) {
            requestProperties.set("Origin", play.origin)
        }
        if (play.range.isNotEmpty()) {
            requestProperties.set("Range", play.range)
        }
        dataSourceFactory.setDefaultRequestProperties(requestProperties.snapshot)
        return if (play.url.contains("m3u8") or play.isHls) {
            HlsMediaSource.Factory(DataSource.Factory { dataSourceFactory.createDataSource() }).createMediaSource(
                MediaItem.fromUri(play.url)
            )
        } else
            ProgressiveMediaSource.Factory(DataSource.Factory { dataSourceFactory.createDataSource() }).createMediaSource(
                MediaItem.fromUri(play.url)
            )
    }

    /**
     * An index outside the episode list shows the error dialog. Otherwise the controls stay
     * disabled until onPrepared, speed returns to 1.0, the quality index resets to 0 and the saved
     * position becomes the resume point. The activity is passed as the LinkCallback, so links
     * arrive through onLinksLoaded.
     */
    private fun loadEpisode() {
        Log.wtf(TAG, "loadLinkPlayAnime")
        if (episodeIndex < mAnime.episodes.size) {
            play.isEnabled = false
            seekbar.isEnabled = false
            rewind10.isEnabled = false
            foward10.isEnabled = false
            playbackSpeed.isEnabled = false
            quality.visibility = View.GONE
            seekbar.isEnabled = false
            seekbar.secondaryProgress = 0
            seekbar.progress = 0
            progress.visibility = View.VISIBLE
            videoView.setPlaybackSpeed(1.0f)
            videoView.pause()
            mCurrentEpisode = mAnime.episodes[episodeIndex]
            mCurrentPositionQuality = 0
            // Movies have no episode subtitle, so it is cleared.
            if (!mAnime.isMovie) toolbar.subtitle =
                "${resources.getString(
                    R.string
                        .episode
                )} ${mCurrentEpisode!!.name}"
            else toolbar.subtitle = ""
            resumePosition = mAnimeDb.getProgress(mCurrentEpisode!!)
            subscription = AnimeLoader
                .loadLinksFromAll(
                    this,
                    mAnime,
                    episodeIndex,
                    this
                )
        } else {
            showPlayErrorDialog()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.episodes -> drawer.openDrawer(GravityCompat.END)
            // Progress is saved before entering picture-in-picture.
            R.id.pip -> {
                saveWatchProgress()
                enterPip()
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.player, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The pip item shows only after a video size is known and picture-in-picture is supported.
     */
    private fun setupPipMenuItem(menu: Menu?) {
        val pipMode = menu?.findItem(R.id.pip)
        if (pipMode != null)
            pipMode.setVisible(videoWidth > 0 && isPipSupported)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        setupPipMenuItem(menu)
        val episodes = menu?.findItem(R.id.episodes)
        episodes?.setVisible(!mAnime.isMovie)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Needs API 26 and the device feature; checked before every use of the params builder.
     */
    private val isPipSupported: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager
            .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        val newMAnime = intent?.getParcelableExtra<Anime>("anime")
        val newEpisodeIndex = intent?.getIntExtra("position_episode", 0)

        // The same anime id with the same episode index keeps the current playback untouched.
        if (newMAnime?.id
            == mAnime.id &&
            newMAnime!!.id
            == mAnime.id && newEpisodeIndex != null &&
            newEpisodeIndex == episodeIndex
        ) {
            return
        }

        videoView.pause()
        ActiveSubscription.resetSession()
        mAnime = newMAnime!!
        episodeIndex = newEpisodeIndex!!

        // As in onEpisodeSelected: the old links go and the old loader is disposed.
        currentLinksPlay.clear()
        linkState.reset()
        subscription.dispose()
        setupEpisodeDrawer()
        checkRecentEpisode()
    }
}
