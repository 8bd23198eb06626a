/*
 * Drives the AnimePlayer activity under Robolectric against the local EpisodeSite server, and
 * checks which variant links the player fetches and with which headers, using the requests the
 * server records. Each test opens the player on an anime from site.anime() and then polls with
 * site.waitFor. That helper runs the main looper until a condition holds, or returns false when it
 * gives up, so every wait is wrapped in assertTrue. A variant link gets a body that is not media
 * unless the test puts a playable one into site.bodies, so the player fails on such a link and
 * moves on. The server is shut down after each test.
 */
package xyz.gl.goanime.view

import android.content.Intent
import android.os.Parcelable
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.devbrackets.android.exomedia.ui.widget.VideoView
import unnamed.AnimeDatabase
import unnamed.UserAgentProvider
import xyz.gl.goanime.R
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.view.fragment.ChooseQualityPlayerFragment

@RunWith(RobolectricTestRunner::class)
class AnimePlayerTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own server, its own
     * recorded requests and its own bodies.
     */
    private val site = EpisodeSite()

    @After
    fun stop() = site.server.shutdown()

    /**
     * The anime goes in as a Parcelable extra, and position_episode 0 selects its first episode.
     */
    private fun intentFor(anime: Anime) = Intent(RuntimeEnvironment.getApplication(), AnimePlayer::class.java)
        .putExtra("anime", anime as Parcelable).putExtra("position_episode", 0)

    /**
     * setup() runs create, start and resume, so the player is already loading links when this
     * returns.
     */
    private fun open(anime: Anime) = Robolectric.buildActivity(AnimePlayer::class.java, intentFor(anime)).setup().get()

    /**
     * Taps the quality label and returns the chooser's list. The fragment's view does not exist
     * straight away, so the helper waits for the fragment tagged CHOOSE_QUALITY to have a view
     * before casting it. If the wait times out, the cast of the null lookup throws.
     */
    private fun qualityPicker(player: AnimePlayer): RecyclerView {
        player.findViewById<TextView>(R.id.quality).performClick()
        site.waitFor { player.supportFragmentManager.findFragmentByTag("CHOOSE_QUALITY")?.view != null }
        val picker = player.supportFragmentManager.findFragmentByTag("CHOOSE_QUALITY") as ChooseQualityPlayerFragment
        return picker.requireView().findViewById<RecyclerView>(R.id.list)
    }

    @Test
    fun playsTheFirstChosenLinkWithItsHeaders() {
        open(site.anime())
        // 720p is preferred; the player asks the server for it with the link's headers
        assertTrue(site.waitFor { site.requested("/e1_720.mp4") != null })
        // requested returns the first recorded request whose path matches exactly, so this is the
        // player's first fetch of the link.
        val request = site.requested("/e1_720.mp4")!!
        // The Referer is the episode page that named the master playlist.
        assertEquals(site.url("/ep1"), request.getHeader("Referer"))
        assertEquals(UserAgentProvider.getUserAgent(), request.getHeader("User-Agent"))
    }

    @Test
    fun aPlayerErrorMovesToTheNextLink() {
        open(site.anime())
        // the 720p body is no media: the player fails and tries 1080p
        assertTrue(site.waitFor { site.requested("/e1_1080.mp4") != null })
    }

    @Test
    fun anotherQualityPlaysThatLinkFromTheStoredPosition() {
        val anime = site.anime()
        // Stores 20000 ms watched of a 60000 ms episode before the player opens, so there is a
        // position to restore.
        AnimeDatabase.getInstance(RuntimeEnvironment.getApplication()).saveProgress(anime, anime.episodes[0], 20000, 60000)
        // Sixty seconds of MP3 frames for both links, so the player can prepare either one and
        // seek past 20 s; the 1080 link keeps its non-media body.
        site.bodies["/e1_720.mp4"] = site.mp3(60)
        site.bodies["/e1_360.mp4"] = site.mp3(60)
        val player = open(anime)
        val videoView = player.findViewById<VideoView>(R.id.videoView)
        // the stored position is restored once the chosen link is prepared
        assertTrue(site.waitFor { videoView.currentPosition >= 20000 })
        val list = qualityPicker(player)
        // Measuring and laying out the list makes it create its rows, which
        // findViewHolderForAdapterPosition needs.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Row 0 is expected to be the 360 link, as the two assertions after the tap confirm.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(site.waitFor { site.requested("/e1_360.mp4") != null })
        assertEquals("360", player.findViewById<TextView>(R.id.quality).text)
        // the new link goes on from where the other one was
        assertTrue(site.waitFor { videoView.duration > 0 && videoView.currentPosition >= 20000 })
    }

    @Test
    fun nextEpisodeLoadsItsLinks() {
        val player = open(site.anime())
        // Waiting for the episode page request ensures the first episode is loading before Next is
        // pressed.
        assertTrue(site.waitFor { site.requested("/ep1") != null })
        player.findViewById<android.view.View>(R.id.next).performClick()
        // the first episode's late player error may move the second one past 720p
        assertTrue(site.waitFor { site.requests.any { it.path!!.startsWith("/e2_") } })
    }

    @Test
    fun aNewIntentForAnotherAnimeKeepsOnlyItsLinks() {
        // The controller is kept so a second intent can be delivered to the same activity
        // instance.
        val controller = Robolectric.buildActivity(AnimePlayer::class.java, intentFor(site.anime())).setup()
        assertTrue(site.waitFor { site.requested("/e1_720.mp4") != null })
        // The copy keeps the title and source but has a new id and a single episode whose page,
        // /ep2, leads to the e2_ variants.
        val other = site.anime().copy(id = site.url("/other"), episodes = mutableListOf(Episode(site.url("/ep2"), "2")))
        controller.newIntent(intentFor(other))
        // the old link's late player error may move the new episode past 720p
        assertTrue(site.waitFor { site.requests.any { it.path!!.startsWith("/e2_") } })
        // the three links of the new episode, none of the old one's
        assertEquals(3, qualityPicker(controller.get()).adapter!!.itemCount)
    }

    @Test
    fun aHorizontalSwipeSeeks() {
        // Two minutes of playable audio, so a 45 s jump stays inside the medium.
        site.bodies["/e1_720.mp4"] = site.mp3(120)
        val videoView = open(site.anime()).findViewById<VideoView>(R.id.videoView)
        // The duration becomes positive only once the link is prepared.
        assertTrue(site.waitFor { videoView.duration > 0 })
        // Gives the view a width of 1000 px for the swipe to be measured against.
        videoView.layout(0, 0, 1000, 500)
        // The start is read after preparation, since playback may already have advanced.
        val start = videoView.currentPosition
        val t = SystemClock.uptimeMillis()
        // A down at x=100, moves to 400 and 600, and an up at 600, each 50 ms apart at y=250: a
        // 500 px drag, which is half of the 1000 px width.
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)
            .forEachIndexed { i, (action, x) -> videoView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, x, 250f, 0)) }
        // half the width forward is 45 seconds
        assertTrue(videoView.currentPosition - start in 40000..50000)
    }
}
