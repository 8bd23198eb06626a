/*
 * Exercises the rank tab, the category page of the home tab, and the detail screen of an
 * AnimeSource.MYANIMELIST anime against one LocalSite serving fixed HTML. The site is built lazily
 * in the companion and touched at the start of each test, so it exists before any activity is
 * launched. Lists are found by walking the view tree for a shown RecyclerView whose rows contain
 * given texts. Tests poll with idleUntil until loaded data appears. Each tap is checked through
 * the next started activity that the shadow records, using the Anime or intent it carries.
 */
package xyz.gl.goanime.view

import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.roughike.bottombar.BottomBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import xyz.gl.goanime.LocalSite
import xyz.gl.goanime.LocalSite.Companion.idleUntil
import xyz.gl.goanime.R
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.view.home.MainActivity

@RunWith(RobolectricTestRunner::class)
class CategoriesAndRankTest {

    companion object {
        // one site for the class: the site clients keep the first base URL they read
        private val row = { n: Int, title: String -> """<tr class="ranking-list"><td><a href="/anime/$n"><img data-src="http://img/$n.jpg"></a>
            <h3>$title (TV)</h3><div class="information">TV (24 eps)</div><span class="score-label">9.$n</span></td></tr>""" }
        val site by lazy {
            // Paths map to bodies. The first rank page has two rows and a next link to ?limit=50,
            // which adds a third row. The /anime/1 pages describe three episodes. The search page
            // has one season link, and that season's page has one entry plus a link to ?page=2,
            // which holds a second entry.
            LocalSite(mapOf(
                "/topanime.php" to "<table>" + row(1, "Monster") + row(2, "Mushishi") + "</table><a class=\"next\" href=\"?limit=50\">Next</a>",
                "/topanime.php?limit=50" to "<table>" + row(3, "Mononoke") + "</table>",
                "/anime/1" to """<div id="content">Type: TV</div><div class="spaceit">Episodes: 3</div>""",
                "/anime/1/episode" to """<span class="fs10">(0/3)</span>""",
                "/anime.php" to """<div class="anime-manga-search"><div class="normal_header">Seasons</div>
                <div class="genre-link"><a class="genre-name-link" href="/anime/season/2006/fall">Fall 2006</a></div></div>""",
                "/anime/season/2006/fall" to """<div class="seasonal-anime"><a class="link-title" href="/anime/19">Monster (TV)</a>
                <div class="eps">74 eps</div><img data-src="http://img/19.jpg"><span class="remain-time">Apr 2004</span>
                <div class="info">TV</div><span class="score">8.9</span></div>
                <div class="pagination"><a class="link current" href="?page=1">1</a><a class="link" href="?page=2">2</a></div>""",
                "/anime/season/2006/fall?page=2" to """<div class="seasonal-anime"><a class="link-title" href="/anime/20">Ergo Proxy</a><img data-src=""></div>"""
            ))
        }
    }

    /**
     * Depth-first walk that collects RecyclerViews. A RecyclerView is matched before the ViewGroup
     * case, so its children are not searched and a list nested inside a list is not collected.
     */
    private fun lists(root: View): List<RecyclerView> = when (root) {
        is RecyclerView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { lists(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Only rows currently attached as children are read, not the whole adapter, and rows without a
     * view of that id are skipped.
     */
    private fun texts(list: RecyclerView, id: Int) =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

    /**
     * Returns the first shown list whose rows contain every given text, in any order, or null
     * while none does; idleUntil polls on that null.
     */
    private fun listShowing(root: View, id: Int, vararg titles: String) =
        lists(root).firstOrNull { list -> list.isShown && titles.all { it in texts(list, id) } }

    @Test
    fun theRankTabListsTheTopAnimeAndOpensOne() {
        // Touching site forces the lazy LocalSite to be built before MainActivity starts.
        site
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomBar>(R.id.bottomBar).getTabWithId(R.id.tab_rank).performClick()
        val content = main.findViewById<View>(R.id.content)
        assertTrue(idleUntil { listShowing(content, R.id.title, "Monster", "Mushishi") != null })
        // The second attached row of the rank list, expected to be the Mushishi entry.
        listShowing(content, R.id.title, "Monster")!!.getChildAt(1).performClick()
        val intent: Intent = shadowOf(main).nextStartedActivity
        assertEquals(DetailAnimeActivity::class.java.name, intent.component!!.className)
        assertEquals("Mushishi", intent.getParcelableExtra<Anime>("anime")!!.title)
    }

    @Test
    fun theRankTabLoadsItsNextPage() {
        site
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomBar>(R.id.bottomBar).getTabWithId(R.id.tab_rank).performClick()
        // The third title shows only once the ?limit=50 page is loaded into the same list as the
        // first two.
        assertTrue(idleUntil { listShowing(main.findViewById(R.id.content), R.id.title, "Monster", "Mushishi", "Mononoke") != null })
    }

    @Test
    fun aMyAnimeListAnimeListsItsEpisodesAndPlaysTheTappedOne() {
        site
        // The id is a path on the site and the anime has no episodes, so the detail screen must
        // fetch them.
        val anime = Anime("/anime/1", "Monster", "", false, "", animeSource = AnimeSource.MYANIMELIST)
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailAnimeActivity::class.java).putExtra("anime", anime as Parcelable)
        val detail = Robolectric.buildActivity(DetailAnimeActivity::class.java, intent).setup().get()
        val episodes = detail.findViewById<RecyclerView>(R.id.episodesView)
        // The episode page reports three episodes, so three rows appear once they are loaded.
        assertTrue(idleUntil { episodes.childCount == 3 })
        episodes.getChildAt(1).findViewById<View>(R.id.episode).performClick()
        // The second row, index 1, is expected to carry the id episode_1 under the anime's path.
        assertEquals("/anime/1/episode_1", shadowOf(detail).nextStartedActivity.getParcelableExtra<Anime>("anime")!!.episodes[1].id)
    }

    @Test
    fun aCategoryOfTheHomeTabOpensItsSeasonList() {
        site
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        // The home pager's last page is expected to hold the category list.
        pager.currentItem = pager.adapter!!.count - 1
        val content = main.findViewById<View>(R.id.content)
        // Category rows show their name in R.id.category, not R.id.title.
        assertTrue(idleUntil { listShowing(content, R.id.category, "Fall 2006") != null })
        // The list can also hold rows without a category text, so the row tapped is the first one
        // that has one.
        val list = listShowing(content, R.id.category, "Fall 2006")!!
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.category) != null }.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AnimeByCategoryActivity::class.java.name, intent.component!!.className)
        val category = Robolectric.buildActivity(AnimeByCategoryActivity::class.java, intent).setup().get()
        // The category name travels with the intent and becomes the new activity's title.
        assertEquals("Fall 2006", category.supportActionBar!!.title)
        // Both entries must show, so the category list also has to load page 2.
        assertTrue(idleUntil { listShowing(category.findViewById(R.id.content), R.id.title, "Monster", "Ergo Proxy") != null })
    }
}
