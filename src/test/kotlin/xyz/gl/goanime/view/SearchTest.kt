/*
 * Drives the search screen under Robolectric against a local site serving canned result pages,
 * then checks what the screen shows and what it stores. open() selects two sources before building
 * the activity, search() types a keyword and fires the search action, and badges() and titles()
 * read results back from the tab badges and from the rows of every RecyclerView under a root view.
 * Results arrive asynchronously, so each check polls through idleUntil instead of asserting at
 * once.
 */
package xyz.gl.goanime.view

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AnimeDatabase
import unnamed.setSelectedSources
import xyz.gl.goanime.LocalSite
import xyz.gl.goanime.LocalSite.Companion.idleUntil
import xyz.gl.goanime.R
import xyz.gl.goanime.api.AnimeSource

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * Two canned pages: one lists two items (Naruto, Boruto) and the other one film block
     * (Naruto), which matches the badge list [2, 1] the tests expect. The empty-keyword test
     * checks this server's request count.
     */
    private val site = LocalSite(mapOf(
        "/search.html" to """<ul class="items"><li><a href="/category/naruto"><img src=""></a><p class="name"><a>Naruto</a></p></li>
            <li><a href="/category/boruto"><img src=""></a><p class="name"><a>Boruto</a></p></li></ul>""",
        "/tim-kiem" to """<div class="ah-col-film"><a href="/phim/naruto"><img src=""><span class="name-film">Naruto</span>
            <span class="number-ep-film">220/220</span></a></div>"""
    ))

    private fun open(): SearchActivity {
        // Set before buildActivity so the new screen already has both sources selected while it
        // sets up.
        setSelectedSources(listOf(AnimeSource.GOGOANIME, AnimeSource.ANIMEHAY))
        return Robolectric.buildActivity(SearchActivity::class.java).setup().get()
    }

    private fun search(screen: SearchActivity, keyword: String) {
        screen.findViewById<EditText>(R.id.inputSearch).setText(keyword)
        // Calls the activity's editor-action handler directly with the search action and no key
        // event, as pressing search on the soft keyboard would.
        screen.onEditorAction(EditorInfo.IME_ACTION_SEARCH, null)
    }

    /**
     * One entry per tab, null where a tab has no badge; [2, 1] means the first tab's badge shows 2
     * and the second's shows 1.
     */
    private fun badges(screen: SearchActivity) = screen.findViewById<TabLayout>(R.id.tabs).let { tabs ->
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.badge?.number }
    }

    /**
     * Depth-first walk: inside a RecyclerView it reads only the attached rows' R.id.title text and
     * skips rows that have none; other leaf views add nothing.
     */
    private fun titles(root: View): List<String> = when (root) {
        is RecyclerView -> (0 until root.childCount).mapNotNull { root.getChildAt(it).findViewById<TextView>(R.id.title)?.text?.toString() }
        is ViewGroup -> (0 until root.childCount).flatMap { titles(root.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aKeywordIsSearchedOnEachChosenSourceAndKeptForLater() {
        val screen = open()
        // The spaces around the keyword are expected to be trimmed, since the stored keyword
        // checked below is plain "naruto".
        search(screen, " naruto ")
        // idleUntil yields the condition's final result, so the assert fails if the badges never
        // reach [2, 1].
        assertTrue(idleUntil { badges(screen) == listOf(2, 1) })
        assertTrue(idleUntil { titles(screen.findViewById(R.id.viewpager)).containsAll(listOf("Naruto", "Boruto")) })
        assertEquals(listOf("naruto"), AnimeDatabase.getInstance(RuntimeEnvironment.getApplication()).keywords)

        // A second screen shows the saved keyword, so the history outlives the first screen.
        val again = open()
        val keywords = again.findViewById<RecyclerView>(R.id.keywordsView)
        assertTrue(idleUntil { keywords.childCount == 1 })
        // Clicking the history row fills the input and searches again; the badges returning to [2,
        // 1] show the second search ran.
        keywords.getChildAt(0).performClick()
        assertEquals("naruto", again.findViewById<EditText>(R.id.inputSearch).text.toString())
        assertTrue(idleUntil { badges(again) == listOf(2, 1) })
    }

    @Test
    fun anEmptyKeywordIsNotSearched() {
        val screen = open()
        search(screen, "   ")
        // Twenty rounds of idleUntil with an always-true condition plus a 50 ms sleep, about one
        // second in all, leave time for any search started in the background to reach the server.
        repeat(20) { idleUntil { true }; Thread.sleep(50) }
        assertEquals(0, site.server.requestCount)
        // With nothing searched, the keyword list stays visible.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.keywordsView).visibility)
    }
}
