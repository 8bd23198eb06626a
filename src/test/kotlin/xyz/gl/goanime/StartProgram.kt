/*
 * Drives the app under Robolectric from Splash to a detail screen and prints what each screen
 * shows. It writes a settings file naming the site's URL for every source and four more hosts. It
 * then builds Splash, polls the main looper until Splash starts an activity, and builds
 * MainActivity from that intent. It selects each bottom-bar tab in turn, waits for a list to fill
 * and prints its rows. Finally it opens the first row of the movie tab and taps the first episode
 * and two detail buttons, printing each activity started.
 */
package xyz.gl.goanime

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.roughike.bottombar.BottomBar
import java.io.File
import localsite.LocalSite
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.view.DetailAnimeActivity
import xyz.gl.goanime.view.Splash
import xyz.gl.goanime.view.home.MainActivity
import xyz.gl.goanime.view.widget.TextViewSmoothSwitch

/**
 * The program's start (README, "Start"): serves the local site from stubs/localsite/catalogue.json,
 * points every source's setting (and the other hosts the start asks) at it, launches Splash under
 * Robolectric, follows it to MainActivity and prints what the screen shows. Not a test: surefire runs
 * it only when named (-Dtest=StartProgram).
 */
@RunWith(RobolectricTestRunner::class)
class StartProgram {

    /**
     * At 20 polls of 50 ms per second, the default gives 400 tries. The false returned on timeout
     * is ignored by every caller, so the run goes on and prints whatever is on screen.
     */
    private fun idleUntil(seconds: Int = 20, done: () -> Boolean): Boolean {
        repeat(seconds * 20) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /**
     * Searches depth first; a RecyclerView is returned without looking inside it.
     */
    private fun lists(root: View): List<RecyclerView> = when (root) {
        is RecyclerView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { lists(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Only shown, non-blank texts are kept, in child order, so hidden labels do not appear in a
     * row.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOfNotNull(view.text?.toString()?.takeIf { view.isShown && it.isNotBlank() })
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The rows of a fragment's list (each row's texts), or its empty state. */
    private fun describe(label: String, fragment: Fragment) {
        // A fragment with no view yet prints a marker; the return hands back println's Unit.
        val root = fragment.view ?: return println("  $label: (not created)")
        // Only the children a list has attached count as rows, each row's texts joined with " / ".
        val rows = lists(root).flatMap { list -> (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" / ") } }
        // The noContent text is reported only while it is visible.
        val empty = root.findViewById<TextView>(R.id.noContent)?.takeIf { it.visibility == View.VISIBLE }?.text
        println("  $label: " + if (rows.isNotEmpty()) rows.joinToString(", ") else "(empty${empty?.let { ": $it" } ?: ""})")
    }

    /** A tab: each page of its pager under the page's title, or its own list. */
    private fun describeTab(tab: Fragment) {
        val pager = tab.view?.findViewById<ViewPager>(R.id.viewPager)
        val adapter = pager?.adapter
        // A tab without a pager, or whose pager has no adapter yet, is described as a single list.
        if (pager == null || adapter == null) return describe("content", tab)
        for (i in 0 until adapter.count) {
            // "android:switcher:<pager id>:<index>" is the tag FragmentPagerAdapter gives its
            // pages; a page not yet created has no fragment and is skipped.
            tab.childFragmentManager.findFragmentByTag("android:switcher:${pager.id}:$i")?.let { describe(adapter.getPageTitle(i).toString(), it) }
        }
    }

    /**
     * This becomes true once any list in the current content fragment has a child; the == true
     * turns a missing fragment or view into false.
     */
    private fun loaded(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.content)?.view?.let { v -> lists(v).any { it.childCount > 0 } } == true

    @Test
    fun start() {
        val site = LocalSite(File("stubs/localsite/catalogue.json")).start()
        // Every key gets the same URL, so each source and each extra host is answered by the one
        // local site.
        val settings = (AnimeSource.values().map { it.name.lowercase() } + listOf("ajax_gogocdn", "ip_api_url", "myip_url", "play_store"))
            .joinToString(",", "{", "}") { "\"$it\": \"${site.url}\"" }
        System.setProperty("goanime.settings", File.createTempFile("settings", ".json").apply { writeText(settings) }.path)
        println("Local site: ${site.url}")

        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        println("Splash started")
        var next: Intent? = null
        // nextStartedActivity is read on each poll until Splash has started something, and the
        // intent is kept for MainActivity.
        idleUntil { next = shadowOf(splash).nextStartedActivity; next != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, next ?: error("Splash opened nothing")).setup().get()
        println("Splash opened ${next!!.component?.shortClassName}")

        // This waits for the first tab's list before the bottom bar is read.
        idleUntil { loaded(main) }
        val bottomBar = main.findViewById<BottomBar>(R.id.bottomBar)
        val tabs = listOf(R.id.tab_movie, R.id.tab_rank, R.id.tab_favorites, R.id.tab_settings)
        // Tabs that are not visible are marked hidden rather than left out.
        println("Bottom bar: " + tabs.joinToString(" | ") { id ->
            bottomBar.getTabWithId(id).let { it.title.toString() + if (it.visibility == View.VISIBLE) "" else " (hidden)" }
        })
        for (id in tabs) {
            bottomBar.selectTabWithId(id)
            idleUntil(5) { loaded(main) }
            // the toolbar title: the switcher's text last set (Robolectric's ViewAnimator shadow keeps its own
            // displayed index, so the platform's "current view" does not follow under Robolectric)
            val switcher = main.findViewById<TextViewSmoothSwitch>(R.id.titleTab)
            val title = (0 until switcher.childCount).map { (switcher.getChildAt(it) as TextView).text }.lastOrNull { it.isNotBlank() }
            val tab = main.supportFragmentManager.findFragmentById(R.id.content)!!
            println("Tab \"$title\" (${tab.javaClass.simpleName}):")
            describeTab(tab)
        }

        bottomBar.selectTabWithId(R.id.tab_movie)
        idleUntil(5) { loaded(main) }
        // This picks the first list that has rows and its first row; if no list has any, first
        // throws.
        val first = lists(main.supportFragmentManager.findFragmentById(R.id.content)!!.requireView()).first { it.childCount > 0 }.getChildAt(0)
        println("Opening \"${first.findViewById<TextView>(R.id.title).text}\"")
        first.performClick()
        val detailIntent = shadowOf(main).nextStartedActivity
        val detail = Robolectric.buildActivity(DetailAnimeActivity::class.java, detailIntent).setup().get()
        val episodes = detail.findViewById<RecyclerView>(R.id.episodesView)
        // The episode list fills from the loader on another thread, so this polls until it has
        // children.
        idleUntil { episodes.childCount > 0 }
        println("Detail \"${detail.findViewById<TextView>(R.id.title).text}\": ${detail.findViewById<TextView>(R.id.detail).text.toString().replace('\n', ' ')}")
        println("  episodes: " + (0 until episodes.childCount).joinToString(", ") {
            episodes.getChildAt(it).findViewById<TextView>(R.id.episode).text
        })
        episodes.getChildAt(0).findViewById<View>(R.id.episode).performClick()
        // -1 is printed when the started intent carries no position_episode extra.
        shadowOf(detail).nextStartedActivity.let { println("  episode 1 tapped: ${it.component?.shortClassName} at episode index ${it.getIntExtra("position_episode", -1)}") }
        for ((button, label) in listOf(R.id.download to "Download", R.id.comment to "Comments")) {
            detail.findViewById<View>(button).performClick()
            println("  $label tapped: ${shadowOf(detail).nextStartedActivity.component?.shortClassName}")
        }
        site.stop()
    }
}
