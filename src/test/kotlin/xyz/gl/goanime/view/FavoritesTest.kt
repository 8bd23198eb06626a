/*
 * Covers following an anime, the watch history and the new-episode job, all stored in the Paper
 * book "anime_db", which is emptied before each test. The LocalSite page lists three episodes, and
 * akira(n) builds the same anime already holding n episodes. A stored copy with fewer than three
 * therefore gives the job something new to report. favouritesPage opens the favourites tab and
 * selects one of its two pager pages, and shownTitles reads the titles of the visible lists.
 */
package xyz.gl.goanime.view

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.roughike.bottombar.BottomBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import io.paperdb.Paper
import unnamed.AnimeDatabase
import xyz.gl.goanime.LocalSite
import xyz.gl.goanime.LocalSite.Companion.idleUntil
import xyz.gl.goanime.R
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.job.PushNewMovieJob
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.view.home.MainActivity

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    companion object {
        // one site for the class: the site clients keep the first base URL they read
        val site by lazy {
            LocalSite(mapOf("/category/akira" to """<div class="animeDetail-tags">TV 1988</div><div id="list_all_ep">
                <a href="/akira-episode-1">Episode 1</a><a href="/akira-episode-2">Episode 2</a><a href="/akira-episode-3">Episode 3</a></div>"""))
        }
    }
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The anime and episode ids are absolute addresses on the local site, so the GOGOANIME client
     * reads from it.
     */
    private fun akira(episodes: Int) = Anime("${site.url}/category/akira", "Akira", "", false, "", animeSource = AnimeSource.GOGOANIME,
        episodes = (1..episodes).map { Episode("${site.url}/akira-episode-$it", "$it") }.toMutableList())

    // the store outlives a test in this JVM: each test starts from an empty one
    @Before
    fun emptyStore() = Paper.book("anime_db").destroy()

    /**
     * Collects row titles from every shown RecyclerView in tree order; hidden lists contribute
     * nothing.
     */
    private fun shownTitles(root: View): List<String> = when (root) {
        is RecyclerView -> if (root.isShown) (0 until root.childCount).mapNotNull { root.getChildAt(it).findViewById<TextView>(R.id.title)?.text?.toString() } else emptyList()
        is ViewGroup -> (0 until root.childCount).flatMap { shownTitles(root.getChildAt(it)) }
        else -> emptyList()
    }

    private fun favouritesPage(page: Int): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomBar>(R.id.bottomBar).getTabWithId(R.id.tab_favorites).performClick()
        // The tab's pager appears only after its fragment is added, and this wait ends once it
        // holds two pages.
        idleUntil { main.findViewById<View>(R.id.content).findViewById<ViewPager>(R.id.viewPager)?.adapter?.count == 2 }
        // Page 0 lists followed anime and page 1 the watch history, as the two tests that use this
        // helper expect.
        main.findViewById<View>(R.id.content).findViewById<ViewPager>(R.id.viewPager).currentItem = page
        return main
    }

    @Test
    fun followingFromTheDetailShowsOnTheFavouritesTabAndUnfollowingRemovesIt() {
        val detail = Robolectric.buildActivity(DetailAnimeActivity::class.java,
            Intent(app, DetailAnimeActivity::class.java).putExtra("anime", akira(0) as Parcelable)).setup().get()
        // Waiting for the three episodes ensures the detail has loaded before Follow is tapped.
        assertTrue(idleUntil { detail.findViewById<RecyclerView>(R.id.episodesView).adapter?.itemCount == 3 })
        detail.findViewById<Button>(R.id.follow).performClick()
        val main = favouritesPage(0)
        assertTrue(idleUntil { shownTitles(main.findViewById(R.id.content)) == listOf("Akira") })
        // A second tap unfollows, after which the database lists no subscriptions.
        detail.findViewById<Button>(R.id.follow).performClick()
        assertEquals(emptyList<Anime>(), AnimeDatabase.getInstance(app).listSubscribe())
    }

    @Test
    fun aWatchedEpisodeIsInTheHistoryWithItsPosition() {
        val anime = akira(3)
        val db = AnimeDatabase.getInstance(app)
        // what the player stores when an episode plays
        db.saveRecent(anime.copy(), anime.episodes[1].id, true)
        db.saveProgress(anime, anime.episodes[1], 90_000L, 1_200_000L)
        val main = favouritesPage(1)
        assertTrue(idleUntil { shownTitles(main.findViewById(R.id.content)) == listOf("Akira") })
        assertEquals(anime.episodes[1].id, db.getLastEpisodeId(anime.id))
        assertEquals(90_000L, db.getProgress(anime.episodes[1]))
    }

    @Test
    fun theNewEpisodeJobTellsOfOneMoreEpisodeOnce() {
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Subscribes with two episodes while the page lists three, so the job finds one more.
        AnimeDatabase.getInstance(app).subscribe(akira(2))
        PushNewMovieJob.checkNewEpisodes(app)
        assertEquals(1, notifications.allNotifications.size)
        // A second run must add no notification, so the new episode is reported only once.
        PushNewMovieJob.checkNewEpisodes(app)
        assertEquals(1, notifications.allNotifications.size)
    }
}
