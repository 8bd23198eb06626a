/*
 * Runs the four-tab home screen. onCreate starts the ad manager, reads the "start_tab" extra and
 * inflates the layout. It then sets up VIP state, search, the tab fragments, a launch
 * interstitial, the rate prompt, an in-app update check, a scheduled job and the bypassContainer
 * view. A FragNavController keeps one root fragment per bottom-bar tab. Selecting a tab switches
 * the fragment, title and toolbar scroll flags, and may show a tab interstitial. VIP state is
 * recomputed in onCreate, in onResume and after request 77 returns RESULT_OK, and is stored in
 * ActiveSubscription, which every ad path here checks before showing anything.
 */
package xyz.gl.goanime.view.home

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
import com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.ncapdevi.fragnav.FragNavController
import com.ncapdevi.fragnav.FragNavTransactionOptions
import hotchemi.android.rate.AppRate
import kotlinx.android.synthetic.main.activity_main.*
import unnamed.AdCallbacks
import unnamed.AdManager
import unnamed.ActiveSubscription
import unnamed.ActivityStateUtils
import unnamed.AnimeLoader
import unnamed.AppSettings
import unnamed.BillingManager
import unnamed.DeviceUtils
import unnamed.HomeFragmentFactory
import unnamed.AppBarAware
import unnamed.TopAnimeFragment
import unnamed.FavoritesFragment
import xyz.gl.goanime.R
import xyz.gl.goanime.ads.XyzInterstitial
import xyz.gl.goanime.job.PushNewMovieJob
import xyz.gl.goanime.view.BaseActivity
import xyz.gl.goanime.view.DonateActivity
import xyz.gl.goanime.view.SearchActivity
import xyz.gl.goanime.view.UpgradeVipActivity

class MainActivity : BaseActivity() {

    private val simpleName = MainActivity::class.java.simpleName
    /**
     * Bottom-bar position that setupFragments selects at the end; it comes from the "start_tab"
     * extra and is 0 when the extra is absent.
     */
    private var startTab = 0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 77 with RESULT_OK triggers a VIP recheck; any other result gets only
        // the superclass handling.
        when (requestCode) {
            77 -> {
                if (resultCode == Activity.RESULT_OK) {
                    refreshVipState()
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back on any tab other than the movie tab returns to the movie tab and shows the shy
        // bottom bar again, which scrolling may have hidden; the activity closes as usual only
        // from the movie tab.
        if (bottomBar.currentTabId != R.id.tab_movie) {
            bottomBar.selectTabWithId(R.id.tab_movie)
            bottomBar.shySettings.showBar()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setContentView must come before the setup calls below, which all touch synthetic views.
        // startTab is read before setupFragments selects it. refreshVipState runs before
        // showInterstitialIfNeeded so the VIP flag that the ad gate reads is current.
        super.onCreate(savedInstanceState)
        AdManager.getInstance(this).initialize()
        startTab = intent.getIntExtra("start_tab", 0)
        setContentView(R.layout.activity_main)
        refreshVipState()
        setupSearchButton()
        setupFragments(savedInstanceState)
        showInterstitialIfNeeded()
        setupRateDialog()

        checkForAppUpdate()
        PushNewMovieJob.schedule(this, false)
        showBypassBanner()
    }

    override fun onResume() {
        super.onResume()
        refreshVipState()
    }

    private fun setupRateDialog() {
        // monitor() counts this launch for AppRate, so it has to run before
        // showRateDialogIfMeetsConditions. With these settings the prompt waits for 3 launches,
        // has no install-day wait and uses a remind interval of 2. Button clicks go to
        // onRateDialogResult.
        AppRate.with(this)
            .setInstallDays(0)
            .setLaunchTimes(3)
            .setRemindInterval(2)
            .setShowLaterButton(true)
            .setShowNeverButton(true)
            .setDebug(false)
            .setOnClickButtonListener { which -> onRateDialogResult(this, which) }
            .monitor()

        AppRate.showRateDialogIfMeetsConditions(this)
    }

    private fun setupSearchButton() {
        // The search button shows only for users who are both logged in and onboarded.
        search.visibility =
            if (ActiveSubscription.isLoggedIn() && ActiveSubscription.isOnboarded()) {
                View.VISIBLE
            } else
                View.GONE
        search.setOnClickListener {
            openSearch(this, it)
        }
    }

    fun isGooglePlayAvailable(): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(this)
        // Only ConnectionResult.SUCCESS counts; any other status (missing, disabled, needs update)
        // makes canBuy false in refreshVipState.
        return result == ConnectionResult.SUCCESS
    }

    private fun showInterstitialIfNeeded() {
        // The stored count is read before this launch's increment, so the first launch sees 0.
        // With a minimum of 2, the first interstitial can come when the stored count is 3, which
        // is the fourth creation.
        val launchCount = ActiveSubscription.getLaunchCount()
        val lastShownTime = ActiveSubscription.getLastInterstitialTime()
        // One hour in milliseconds: a last show 30 minutes ago gives 1,800,000, which is not
        // greater than 3,600,000, so no ad.
        val isEnoughTimeFromLastShown = System.currentTimeMillis() - lastShownTime > 60 * 60 * 1000

        if (AppSettings.isLaunchInterstitialEnabled() && isEnoughTimeFromLastShown && launchCount > AppSettings.getLaunchInterstitialMinCount()) {
            if (!ActiveSubscription.isVip() && ActiveSubscription.isLoggedIn() && ActiveSubscription.isOnboarded()) {

                val ad = XyzInterstitial(this)
                ad.adUnitId = AppSettings.getLaunchInterstitialId()
                ad.adListener =
                    object : AdCallbacks.Listener {
                        override fun onAdLoaded() {
                            // The ad loads asynchronously and the activity may be gone by then, so
                            // it is shown only while alive. The show time is recorded on each load
                            // either way.
                            if (ActivityStateUtils.isAlive(this@MainActivity)) {
                                ad.showAdIfAvailable()
                            }
                            ActiveSubscription.recordInterstitialShown()
                        }

                        override fun onAdClosed() {

                        }

                        override fun onAdFailedToLoad() {
                        }

                        override fun onAdOpened() {
                        }

                        override fun onAdClicked() {
                        }

                    }
                ad.loadAd()
            }
        }
        // Incremented on every call, even when the gate above fails, and onCreate also runs when
        // the activity is recreated.
        ActiveSubscription.setLaunchCount(launchCount + 1)
    }

    fun setToolbarScrollFlags(flags: Int) {
        // Expanding first keeps a tab whose flags are 0 (pinned toolbar) from staying collapsed
        // after a scrolling tab.
        appBarLayout.setExpanded(true, true)
        val params = toolbar.layoutParams as AppBarLayout.LayoutParams
        params.scrollFlags = flags
    }

    private fun checkForAppUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        // Only the success path is handled; a failed info lookup does nothing.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            startUpdateIfAvailable(appUpdateManager, this@MainActivity, appUpdateInfo)
        }
    }

    private fun showBypassBanner() {
        AnimeLoader.prepareView(bypassContainer)
    }

    private fun refreshVipState() {
        // canBuy needs Play Services, login, onboarding and billing enabled, and isVip also needs
        // a lifetime purchase. For example, without Play Services canBuy is false, so the user is
        // not VIP even with a purchase, and the user button is hidden.
        val canBuy = isGooglePlayAvailable()
                && ActiveSubscription.isLoggedIn()
                && ActiveSubscription.isOnboarded()
                && AppSettings.isBillingEnabled()
        val isVip = if (canBuy
                && hasLifetimePurchase()
            ) true else false
        // Stored before the icon below reads ActiveSubscription.isVip(), so the icon reflects this
        // check.
        ActiveSubscription.setVip(isVip)
        // Activity.getUser() (a platform member) hides the synthetic "user" view, so it is looked up by id.
        // Shown wherever billing is open: the crown for VIP, else the remove-ads offer.
        findViewById<View>(R.id.user).visibility = if (canBuy) View.VISIBLE else View.GONE
        iconUser.setImageResource(if (ActiveSubscription.isVip()) R.drawable.crown else R.drawable.remove_ads)
        findViewById<View>(R.id.user).setOnClickListener { onUserClicked(this, it) }
    }

    private fun hasLifetimePurchase(): Boolean {
        // Any billing exception is printed and treated as no purchase, which makes the user
        // non-VIP.
        return try {
            BillingManager.of(this)
                .findPurchase("lifetime") != null
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun setupFragments(savedInstanceState: Bundle?) {
        // The order of this list sets the indices 0 to 3 that switchTab uses below, so reordering
        // tabs means changing both.
        val fragments = mutableListOf<androidx.fragment.app.Fragment>()
        fragments.add(HomeFragmentFactory.create())
        fragments.add(TopAnimeFragment())
        fragments.add(FavoritesFragment())
        fragments.add(SettingsFragment())
        val fragNavController = FragNavController.Builder(savedInstanceState, supportFragmentManager, R.id.content)
            .rootFragments(fragments)
            .build()
        val options = FragNavTransactionOptions.newBuilder()
            .customAnimations(R.anim.fade_in_replace_fragment, R.anim.fade_out_replace_fragment)
            .build()
        // Each branch switches fragment, title and scroll flags. Home and favorites scroll away
        // and snap, while rank and settings stay pinned with flags 0. The tab interstitial needs
        // the feature enabled and a logged-in, onboarded, non-VIP user.
        bottomBar.setOnTabSelectListener { tabId ->
            when (tabId) {
                R.id.tab_movie -> {
                    fragNavController.switchTab(0, options)
                    titleTab.setText(R.string.tab_home)
                    setToolbarScrollFlags(SCROLL_FLAG_SCROLL or SCROLL_FLAG_SNAP)
                    if (AppSettings.isTabInterstitialEnabled() && ActiveSubscription.isLoggedIn() && ActiveSubscription.isOnboarded() && !ActiveSubscription.isVip()) {
                        AdManager.getInstance(this).showInterstitial(AppSettings.getTabInterstitialId()) { }
                    }
                }
                R.id.tab_rank -> {
                    fragNavController.switchTab(1, options)
                    titleTab.setText(R.string.tab_rank)
                    setToolbarScrollFlags(0)
                    if (AppSettings.isTabInterstitialEnabled() && ActiveSubscription.isLoggedIn() && ActiveSubscription.isOnboarded() && !ActiveSubscription.isVip()) {
                        AdManager.getInstance(this).showInterstitial(AppSettings.getTabInterstitialId()) { }
                    }
                }
                R.id.tab_favorites -> {
                    fragNavController.switchTab(2, options)
                    titleTab.setText(R.string.tab_favorite)
                    setToolbarScrollFlags(SCROLL_FLAG_SCROLL or SCROLL_FLAG_SNAP)
                    if (AppSettings.isTabInterstitialEnabled() && ActiveSubscription.isLoggedIn() && ActiveSubscription.isOnboarded() && !ActiveSubscription.isVip()) {
                        AdManager.getInstance(this).showInterstitial(AppSettings.getTabInterstitialId()) { }
                    }
                }
                R.id.tab_settings -> {
                    fragNavController.switchTab(3, options)
                    titleTab.setText(R.string.tab_settings)
                    setToolbarScrollFlags(0)
                    if (AppSettings.isTabInterstitialEnabled() && ActiveSubscription.isLoggedIn() && ActiveSubscription.isOnboarded() && !ActiveSubscription.isVip()) {
                        AdManager.getInstance(this).showInterstitial(AppSettings.getTabInterstitialId()) { }
                    }
                }
            }
        }
        // The offset is 0 when the bar is fully expanded and reaches minus the scroll range when
        // it is fully collapsed. With a range of 168, an offset of -168 tells the fragment false,
        // and -100 tells it true.
        appBarLayout.addOnOffsetChangedListener { _, verticalOffset ->
            val scrollRangeDimen = DeviceUtils.getScrollRange(this)
            val currentFragment = fragNavController.currentFrag
            if (currentFragment is AppBarAware) {
                currentFragment.setAppBarExpanded(-scrollRangeDimen != verticalOffset)
            }
        }
        // The tab listener is registered above, before this selection.
        bottomBar.selectTabAtPosition(startTab)
        // The rank tab is hidden only after the start tab has been selected, so a start_tab of 1
        // still selects it for a user who is not logged in or not onboarded.
        if (!ActiveSubscription.isLoggedIn() || !ActiveSubscription.isOnboarded()) {
            bottomBar.getTabWithId(R.id.tab_rank).visibility = View.GONE
        }
    }

    companion object {
        /**
         * Starts only an immediate update, and only when one is available and allowed. Exceptions
         * from starting the flow are swallowed. Request code 1000 is not matched in
         * onActivityResult, which acts only on 77.
         */
        private fun startUpdateIfAvailable(
            appUpdateManager: AppUpdateManager,
            activity: Activity,
            appUpdateInfo: AppUpdateInfo
        ) {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        activity,
                        1000
                    )
                } catch (e: Exception) {
                }
            }
        }

        private fun onRateDialogResult(activity: MainActivity, which: Int) {
            // Only the positive button opens the store page built from the package name and logs
            // "Rate"; the later and never buttons do nothing here.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
                FirebaseAnalytics.getInstance(activity).logEvent("Rate", Bundle.EMPTY)
            }
        }

        private fun onUserClicked(activity: MainActivity, view: View) {
            // Users whose purchase data contains "lifetime" are sent to DonateActivity, and
            // everyone else to the upgrade screen.
            if (ActiveSubscription.getPurchaseData().contains("lifetime")) {
                DonateActivity.start(activity)
            } else {
                UpgradeVipActivity.open(activity)
            }
        }

        private fun openSearch(activity: MainActivity, view: View) {
            activity.startActivity(
                Intent(
                    activity,
                    SearchActivity::class.java
                )
            )
        }

    }
}
