package xyz.gl.goanime.view

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.roughike.bottombar.BottomBar
import java.io.File
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AnimeAdapter
import unnamed.AnimeListByUrlFragment
import unnamed.AppSettings
import unnamed.FavoritesFragment
import unnamed.HomeFragment
import xyz.gl.goanime.R
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.view.home.MainActivity

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    companion object {
        // one site for the class: GogoanimeApi keeps the first base URL it reads
        val server by lazy {
            // Created lazily, so the server starts on first use and then serves every test of the
            // class.
            MockWebServer().apply {
                dispatcher = object : Dispatcher() {
                    override fun dispatch(request: RecordedRequest): MockResponse {
                        val path = request.requestUrl!!.encodedPath
                        return when {
                            // A HEAD request to any path gets an empty 200 response.
                            request.method == "HEAD" -> MockResponse()
                            path == "/ajax/page-recent-release.html" -> MockResponse().setBody(list("Naruto", "Bleach"))
                            path == "/anime-movies.html" -> MockResponse().setBody(list("Akira Movie"))
                            path == "/category/akira" -> MockResponse().setBody(
                                """<div class="animeDetail-tags">Movie 1988</div><div id="list_all_ep">
                                <a href="/akira-episode-1">Episode 1</a><a href="/akira-episode-2">Episode 2</a><a href="/akira-episode-3">Episode 3</a></div>"""
                            )
                            path == "/empty.html" -> MockResponse().setBody("<html><body>Page not found</body></html>")
                            // Answers only after 1.5 s, so a request to it is still pending when a
                            // test tears the splash down right after setup.
                            path == "/store/apps/details" -> MockResponse().setBody("Current Version 1.05").setBodyDelay(1500, TimeUnit.MILLISECONDS)
                            // The country lookup answer that the splash ad test relies on.
                            path == "/json/" -> MockResponse().setBody("""{"countryCode": "US"}""")
                            else -> MockResponse().setResponseCode(404)
                        }
                    }
                }
                // Port 0 lets the system pick a free port on the loopback address.
                start(InetAddress.getByName("127.0.0.1"), 0)
            }
        }

        /**
         * Builds a listing page whose links are /category/ plus the lowercased first word of each
         * title, so "Akira Movie" links to /category/akira.
         */
        fun list(vararg titles: String) = titles.joinToString("", "<ul class=\"items\">", "</ul>") {
            """<li><a href="/category/${it.substringBefore(' ').lowercase()}"><img src=""></a><p class="name"><a>$it</a></p></li>"""
        }
    }

    private fun settings(extra: String = "") {
        // The server root without its trailing slash, so values can be joined with paths that
        // begin with one.
        val url = server.url("").toString().trimEnd('/')
        val keys = AnimeSource.values().map { it.name.lowercase() } + listOf("ajax_gogocdn", "ip_api_url", "myip_url", "play_store")
        // Builds a single JSON object that maps every key to that root. extra is inserted before
        // the closing brace, so it must begin with a comma.
        val json = keys.joinToString(",", "{", "$extra}") { "\"$it\": \"$url\"" }
        // A new temporary file on each call, named to AppSettings through the system property.
        System.setProperty("goanime.settings", File.createTempFile("settings", ".json").apply { writeText(json) }.path)
        AppSettings.load(RuntimeEnvironment.getApplication()) {}
    }

    @After
    fun clearSettings() {
        // Otherwise a later test could still read this test's settings file.
        System.clearProperty("goanime.settings")
    }

    /**
     * Unlike site.waitFor, this idles the looper without advancing its clock, so only work that is
     * already due runs.
     */
    private fun idleUntil(done: () -> Boolean): Boolean {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun lists(root: View): List<RecyclerView> = when (root) {
        is RecyclerView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { lists(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * An exact match: the attached rows must hold these titles, in this order, and no others.
     */
    private fun listShowing(root: View, vararg titles: String) = lists(root).firstOrNull { titles(it) == titles.toList() }

    /**
     * Every attached row must have a title view, or reading its text throws.
     */
    private fun titles(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }

    private fun startFromSplash(): Splash = Robolectric.buildActivity(Splash::class.java).setup().get()

    /**
     * Waits for the splash to start an activity, checks that it is MainActivity, and launches
     * MainActivity with that same intent.
     */
    private fun mainOf(splash: Splash): MainActivity {
        var next: Intent? = null
        // The lambda assigns next as a side effect, so the intent is still available after the
        // wait.
        assertTrue(idleUntil { next = shadowOf(splash).nextStartedActivity; next != null })
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    @Test
    fun splashOpensMainActivityWithTheRecentReleases() {
        settings()
        val main = mainOf(startFromSplash())
        val content = main.findViewById<View>(R.id.content)
        assertTrue(idleUntil { listShowing(content, "Naruto", "Bleach") != null })
    }

    @Test
    fun bottomBarSwitchesTabsAndBackReturnsHome() {
        settings()
        val main = mainOf(startFromSplash())
        main.findViewById<BottomBar>(R.id.bottomBar).getTabWithId(R.id.tab_favorites).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The tab switch is a fragment transaction that runs only when the looper idles.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content) is FavoritesFragment)
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Back from another tab selects the movie tab again and restores HomeFragment.
        assertEquals(R.id.tab_movie, main.findViewById<BottomBar>(R.id.bottomBar).currentTabId)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content) is HomeFragment)
    }

    @Test
    fun updateDialogShowsWhenTheSettingsAskForIt() {
        settings(""", "latestVersionCode": 8, "updateAlertEnabled": true""")
        val splash = startFromSplash()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(splash.getString(R.string.alert_new_version), dialog.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_title).text)
        // Dismissing the dialog with its negative button still lets the splash go on to
        // MainActivity.
        dialog.getActionButton(WhichButton.NEGATIVE).performClick()
        mainOf(splash)
    }

    @Test
    fun anUnreachableStorePageStillLeadsToMainActivity() {
        // Adds a second play_store entry pointing at /missing, which the dispatcher answers with
        // 404.
        settings(""", "versionCheckEnabled": true, "play_store": "${server.url("/missing").toString().trimEnd('/')}"""")
        mainOf(startFromSplash())
    }

    @Test
    fun leavingTheSplashDuringTheVersionCheckOpensNothing() {
        // the store names an older version than this one, which would ask for the update
        settings(""", "versionCheckEnabled": true, "latestVersionCode": 8, "updateAlertEnabled": true""")
        // The splash is paused, stopped and destroyed right after setup, before the delayed store
        // answer arrives.
        Robolectric.buildActivity(Splash::class.java).setup().pause().stop().destroy()
        // 80 rounds of idling with 50 ms sleeps give about four seconds, well past the 1.5 s store
        // delay.
        repeat(80) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun theSplashAdAndTheDelayedNavigationOpenMainActivityOnce() {
        settings() // the country check answers US, so the splash asks for its ad
        val splash = startFromSplash()
        mainOf(splash)
        // the ad failed and opened it; the delayed navigation then finds the splash finishing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppSettings.splashAdDelay() + 1000))
        // nextStartedActivity removes the start it returns; mainOf took the first one, so null
        // means there was no second start.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun aRecycledCardShowsTheLabelOfItsNewAnime() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The first anime has no label, while the second has hasLabel set and the label "Full".
        val adapter = AnimeAdapter(activity, listOf(Anime("a", "A", "", false, ""), Anime("b", "B", "", true, "", hasLabel = true, label = "Full")))
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        // Binding rows 0 and 1 to the same holder acts like recycling, so the second bind must
        // overwrite what the first set.
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.VISIBLE to "Full", holder.episodeView.visibility to holder.episodeView.text.toString())
    }

    @Test
    fun aMovieOfTheHomeTabOpensItsDetail() {
        settings()
        val main = mainOf(startFromSplash())
        // Page index 2 of the home pager shows the movie list.
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        val content = main.findViewById<View>(R.id.content)
        assertTrue(idleUntil { listShowing(content, "Akira Movie") != null })
        listShowing(content, "Akira Movie")!!.getChildAt(0).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DetailAnimeActivity::class.java.name, intent.component!!.className)
        assertEquals("Akira Movie", intent.getParcelableExtra<Anime>("anime")!!.title)
    }

    @Test
    fun detailShowsTheEpisodesAndPlaysTheTappedOne() {
        settings()
        // A movie whose id is an absolute address on the local server.
        val anime = Anime(server.url("/category/akira").toString(), "Akira", "", true, "", animeSource = AnimeSource.GOGOANIME)
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailAnimeActivity::class.java).putExtra("anime", anime as android.os.Parcelable)
        val detail = Robolectric.buildActivity(DetailAnimeActivity::class.java, intent).setup().get()
        val episodes = detail.findViewById<RecyclerView>(R.id.episodesView)
        assertTrue(idleUntil { episodes.childCount == 3 })
        episodes.getChildAt(1).findViewById<View>(R.id.episode).performClick()
        val played = shadowOf(detail).nextStartedActivity
        assertEquals(AnimePlayer::class.java.name, played.component!!.className)
        // position_episode carries the tapped row's index.
        assertEquals(1, played.getIntExtra("position_episode", -1))
        // Episode ids keep the relative links exactly as they appear on the page.
        assertEquals("/akira-episode-2", played.getParcelableExtra<Anime>("anime")!!.episodes[1].id)
    }

    @Test
    fun aListPageWithNothingOnItShowsTheEmptyState() {
        settings()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow adds the fragment synchronously, so its views can be looked up right away.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, AnimeListByUrlFragment.newInstance(server.url("/empty.html").toString())).commitNow()
        val noContent = activity.findViewById<TextView>(R.id.noContent)
        assertTrue(idleUntil { noContent.visibility == View.VISIBLE })
        // The empty state shows the no_movie string when the page has no items.
        assertEquals(activity.getString(R.string.no_movie), noContent.text.toString())
    }
}
