/*
 * Tests the settings tab of MainActivity under Robolectric: the night-mode choice, the download
 * folder summary and Wi-Fi-only switch, the feedback email and the sign-in rows. settingsTab()
 * loads settings, builds MainActivity, taps the settings tab in the bottom bar and returns the
 * activity together with the single SettingsFragment it shows. AppCompat holds a static collection
 * of activity delegates, so forgetActivities() empties it by reflection before the night-mode test
 * and after every test. dayAgain() also resets the default night mode, so the next test starts in
 * day mode.
 */
package xyz.gl.goanime.view.home

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import org.robolectric.RuntimeEnvironment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.checkItem
import com.firebase.ui.auth.AuthUI
import com.google.android.gms.auth.api.signin.SignInActivity
import com.roughike.bottombar.BottomBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AppSettings
import xyz.gl.goanime.R
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay
import xyz.gl.goanime.view.GoogleLoginActivity

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun settingsTab(): Pair<MainActivity, SettingsFragment> {
        AppSettings.load(app) {}
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomBar>(R.id.bottomBar).getTabWithId(R.id.tab_settings).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if the tab shows no SettingsFragment or more than one.
        return main to main.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
    }

    /** AppCompat keeps every activity not destroyed (earlier tests' too) and recreates them all on a night mode change. */
    private fun forgetActivities() =
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()

    @After
    fun dayAgain() {
        // The delegates are cleared before the mode is reset, so the reset does not recreate
        // activities left by this test.
        forgetActivities()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    /**
     * Finds a preference by key and clicks it; !! fails at once if the key is not on the screen.
     */
    private fun SettingsFragment.click(key: String) = findPreference<Preference>(key)!!.performClick()

    /** Plays the stand-in sign-in screen for [request] and hands its result back to [caller]. */
    private fun signInWithStandIn(caller: android.app.Activity, request: Intent) {
        // The request is copied so the sign-in activity gets its own Intent instance.
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, Intent(request)).setup().get()
        // Delivers the sign-in activity's result code and data to the caller as the result of its
        // request; the idle lets the caller finish handling it.
        shadowOf(caller).receiveResult(request, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun nightModeChosenOnTheSettingsTabIsAppliedToTheNextActivity() {
        // Cleared here as well, because this test changes the night mode while earlier tests'
        // activities may still be held.
        forgetActivities()
        val (_, settings) = settingsTab()
        settings.click("ui_mode")
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Item 1 in the ui_mode list is the choice the assertion below expects to turn night mode
        // on.
        dialog.checkItem(1)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // uiMode is a bit field; masking with UI_MODE_NIGHT_MASK keeps only the night bits.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, next.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    @Test
    fun theWifiOnlySwitchReachesTheDownloadRequest() {
        val (_, settings) = settingsTab()
        // the folder row names the folder downloads go to
        val folder = java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "AnimeFox")
        // The folder row's summary is the absolute path of the app's folder under the public
        // Downloads directory.
        assertEquals(folder.absolutePath, settings.findPreference<Preference>("folder_download")!!.summary)
        // This click flips the switch, and the download request made next must then allow Wi-Fi
        // only.
        settings.click("only_download_over_wifi")
        // Goes through the app's own downloader, so the request reflects the setting just changed.
        xyz.gl.goanime.downloadmanager.DownloadManager(app).download(
            LinkPlay("http://127.0.0.1/e1.mp4", "e1", 720), Anime("a", "Show", "", false, ""), Episode("e1", "1"))
        val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The query is unfiltered, and its first row is taken as the download just made.
        val id = downloads.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(shadowOf(downloads).getRequest(id)).allowedNetworkTypes)
    }

    @Test
    fun feedbackBuildsAnEmailToTheFeedbackAddress() {
        val (main, settings) = settingsTab()
        settings.click("feedback_application")
        val mail = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The mailto URI carries the subject and body as query parts, with spaces encoded as %20.
        assertTrue(mail.dataString!!.startsWith("mailto:feedback@app.example?subject=Feedback%20-%20GoAnime&body="))
        // Decoded, the body includes device details such as the SDK level.
        assertTrue(android.net.Uri.decode(mail.dataString).contains("Android SDK: 35"))
    }

    @Test
    fun signingInWithTheStandInLeavesTheRowsSignedOut() {
        val (main, settings) = settingsTab()
        settings.click("user_login")
        // The sign-in row starts an activity for a result with AuthUI's sign-in action.
        assertEquals(AuthUI.ACTION_SIGN_IN, shadowOf(main).nextStartedActivityForResult.intent.action)
        signInWithStandIn(main, Intent(AuthUI.ACTION_SIGN_IN))
        // After this sign-in the row still shows the signed-out title and summary.
        assertEquals(app.getString(R.string.user_login), settings.findPreference<Preference>("user_login")!!.title)
        assertEquals(app.getString(R.string.user_login_summary), settings.findPreference<Preference>("user_login")!!.summary)

        // The Drive sync row goes through GoogleLoginActivity, which starts its own sign-in for a
        // result. That inner result is delivered first, then GoogleLoginActivity's result code
        // goes back to main with no data.
        settings.click("sync_drive")
        val googleLogin = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(GoogleLoginActivity::class.java.name, googleLogin.component!!.className)
        val login = Robolectric.buildActivity(GoogleLoginActivity::class.java, googleLogin).setup().get()
        signInWithStandIn(login, shadowOf(login).nextStartedActivityForResult.intent)
        shadowOf(main).receiveResult(googleLogin, shadowOf(login).resultCode, null)
        // After all that, the sync switch stays off.
        assertFalse(settings.findPreference<SwitchPreference>("sync_drive")!!.isChecked)
    }
}
