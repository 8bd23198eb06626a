package xyz.gl.goanime.view

import android.content.Intent
import android.os.Parcelable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.UserAgentProvider
import xyz.gl.goanime.R
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.view.fragment.ChooseQualityPlayerFragment

@RunWith(RobolectricTestRunner::class)
class AnimePlayerTest {
    private val site = EpisodeSite()

    @After
    fun stop() = site.server.shutdown()

    private fun open(anime: Anime) = Robolectric.buildActivity(
        AnimePlayer::class.java,
        Intent(ApplicationProvider.getApplicationContext(), AnimePlayer::class.java)
            .putExtra("anime", anime as Parcelable).putExtra("position_episode", 0)
    ).setup().get()

    @Test
    fun playsTheFirstChosenLinkWithItsHeaders() {
        open(site.anime())
        // 720p is preferred; the player asks the server for it with the link's headers
        assertTrue(site.waitFor { site.requested("/e1_720.mp4") != null })
        val request = site.requested("/e1_720.mp4")!!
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
    fun anotherQualityPlaysThatLink() {
        val player = open(site.anime())
        assertTrue(site.waitFor { player.findViewById<TextView>(R.id.quality).text.toString().toIntOrNull() != null })
        player.findViewById<TextView>(R.id.quality).performClick()
        site.waitFor { player.supportFragmentManager.findFragmentByTag("CHOOSE_QUALITY")?.view != null }
        val picker = player.supportFragmentManager.findFragmentByTag("CHOOSE_QUALITY") as ChooseQualityPlayerFragment
        val list = picker.requireView().findViewById<RecyclerView>(R.id.list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(site.waitFor { site.requested("/e1_360.mp4") != null })
        assertEquals("360", player.findViewById<TextView>(R.id.quality).text)
    }

    @Test
    fun nextEpisodeLoadsItsLinks() {
        val player = open(site.anime())
        assertTrue(site.waitFor { site.requested("/ep1") != null })
        player.findViewById<android.view.View>(R.id.next).performClick()
        assertTrue(site.waitFor { site.requested("/e2_720.mp4") != null })
    }
}
