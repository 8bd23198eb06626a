/*
 * Runs the launch screen. It loads remote settings, may compare the live store version, and works
 * out a country or language "matched" flag. It then offers an update, picks a reachable anime
 * source and may show an interstitial before opening MainActivity. Control passes through
 * callbacks: initApp goes to checkLiveVersion or checkCountry, then showUpdateDialog, loadSources,
 * showInterstitialAd and finally startMainActivity. Blocking network work runs on the io scheduler
 * and its results come back on the main thread. The disposables and the handler's pending runnable
 * are shared state that onDestroy clears.
 */
package xyz.gl.goanime.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import io.paperdb.Paper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import unnamed.ActivityStateUtils
import unnamed.AdCallbacks
import unnamed.AdTracker
import unnamed.AppSettings
import unnamed.BillingManager
import unnamed.AnimeLoader
import unnamed.CountryCodeDetector
import unnamed.CountryCodeListener
import unnamed.LogUtil
import unnamed.NetworkUtils
import unnamed.SourceProvider
import unnamed.UserAgentProvider
import unnamed.findGroupOrDefault
import io.reactivex.Observable
import unnamed.readStream
import io.reactivex.disposables.CompositeDisposable
import xyz.gl.goanime.R
import xyz.gl.goanime.ads.XyzInterstitial
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.view.home.MainActivity

class Splash : BaseActivity() {

    /**
     * Holds both network subscriptions so onDestroy can dispose them and no callback reaches a
     * destroyed activity.
     */
    private val disposables = CompositeDisposable()
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * One fixed Runnable instance, so onAdLoaded and onDestroy can remove exactly what
     * showInterstitialAd posted.
     */
    private val delayedNavigation = Runnable { onDelayedNavigation() }

    private fun migrateStorage() {
        // Below data version 7 the whole default Paper book is wiped once, and version 7 is then
        // stored so later launches skip the wipe.
        if (NetworkUtils.dataVersion() < 7) {
            Paper.book().destroy()
            NetworkUtils.setDataVersion(7)
        }
    }

    private fun checkLiveVersion() {
        val subscription = Observable.create<Int> {
            try {
                // Falls back to the public store host when the "play_store" setting is empty, and
                // to "1.06" when the page has no "Current Version" match.
                val liveVersion = URL(AppSettings.getString("play_store").ifEmpty { "https://play.google.com" } + "/store/apps/details?id=$packageName")
                    .openConnection().inputStream.readStream().findGroupOrDefault("Current Version[^\\.]+(\\d+.\\d+)", 1, "1.06")
                LogUtil.logMessage("checkMatchCondition", "Live version: $liveVersion")
                // Packs the version as major*100 + minor, so "1.06" becomes 106 and "2.3" becomes
                // 203.
                it.onNext(liveVersion.findGroupOrDefault("(\\d+)\\.(\\d+)", 1).toInt() * 100 + liveVersion.findGroupOrDefault("(\\d+)\\.(\\d+)", 2).toInt())
            } catch (e: Exception) {
                LogUtil.logException(e)
                // An unreachable or unreadable store page counts as the default version, 1.06.
                it.onNext(106)
            }
            it.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                LogUtil.logMessage("checkMatchCondition", "Update version: 1.06")
                // The same encoding for the fixed "1.06" gives 106.
                val updateVersion = "1.06".findGroupOrDefault("(\\d+)\\.(\\d+)", 1).toInt() * 100 + "1.06".findGroupOrDefault("(\\d+)\\.(\\d+)", 2).toInt()
                // A live value below 106, such as "1.05" → 105, marks the device checked and
                // unmatched and skips country detection. A value of 106 or more, including the
                // failure default, goes on to the country check.
                if (updateVersion > it) {
                    NetworkUtils.setChecked(true)
                    NetworkUtils.setMatched(false)
                    showUpdateDialog()
                } else {
                    checkCountry()
                }
            }, {
                // On error it only logs, and the splash stops here without navigating.
                LogUtil.logException(Exception(it))
            })
        disposables.add(subscription)
    }

    /**
     * Returns the first source in list order whose HEAD status is not 404, 502 or 403. Other
     * codes, such as 500, count as reachable. Exceptions such as timeouts move on to the next
     * source, and GOGOANIME is returned when none qualifies.
     */
    private fun findReachableSource(sources: List<AnimeSource>): AnimeSource {
        for (source in sources) {
            try {
                val service = SourceProvider.forSource(source)
                val conn = URL(service.getAnimeSource().getUrl()).openConnection() as HttpURLConnection

                conn.setRequestProperty("User-Agent", UserAgentProvider.userAgent(true))
                // HEAD asks for the status line and headers only, without downloading the page
                // body.
                conn.requestMethod = "HEAD"
                conn.connect()
                val responseCode = conn.responseCode
                Log.wtf("Splash", "${source.name} $responseCode ${service.getAnimeSource().getUrl()}")
                if (responseCode != HttpURLConnection.HTTP_NOT_FOUND && responseCode != HttpURLConnection.HTTP_BAD_GATEWAY && responseCode != HttpURLConnection.HTTP_FORBIDDEN) {
                    // Jika respon bukan 404, 403 (forbidden), atau 502 (bad gateway)
                    return source
                }
            } catch (e: Exception) {
                LogUtil.logException(e)
            }
        }
        return AnimeSource.GOGOANIME
    }

    private fun showUpdateDialog() {
        // With a latest version code of 7 or less, or alerts turned off, no dialog appears and
        // source loading starts directly.
        if (AppSettings.latestVersionCode() <= 7 || !AppSettings.isUpdateAlertEnabled()) {
            loadSources()
            return
        }

        MaterialDialog(this).apply {
            title(R.string.alert_new_version)
            message(null, AppSettings.updateMessage())
            // Not cancelable, so the user must press one of the two buttons to leave the dialog.
            cancelable(false)
            positiveButton(R.string.update_now) {
                showUpdateDialogConfirmed()
            }
            // The label and the action both depend on shouldForceUpdate. A forced update closes
            // the app, and otherwise loading continues.
            negativeButton(if (shouldForceUpdate()) R.string.finish_app else R.string.update_late) {
                if (shouldForceUpdate()) {
                    finish()
                } else {
                    loadSources()
                }
            }
        }.show()
    }

    private fun showUpdateDialogConfirmed() {
        openStoreListing()
        FirebaseAnalytics.getInstance(this).logEvent("Upgrade", Bundle.EMPTY)
        // Finishing here stops the splash from going on to load sources after the store opens.
        finish()
    }

    /**
     * On success it stores the code and sets matched only when the country is allowed. It never
     * clears an earlier true value. On failure it falls back to requiring both a listed time zone
     * and an allowed language. Both paths mark the device checked, log a "Login" event and
     * continue to showUpdateDialog.
     */
    private fun checkCountry() {
        CountryCodeDetector(object : CountryCodeListener {
            override fun onCountryCode(countryCode: String) {
                NetworkUtils.setCountryCode(countryCode)

                if (countryCode in AppSettings.allowedCountries()) {
                    NetworkUtils.setMatched(true)
                }
                NetworkUtils.setChecked(true)

                val bundle = Bundle()
                bundle.putString("Result", NetworkUtils.isMatched().toString())
                bundle.putString("CountryCode", countryCode)
                bundle.putString("Language", getDeviceLanguage().lowercase())
                FirebaseAnalytics.getInstance(this@Splash).logEvent("Login", bundle)

                showUpdateDialog()
            }

            override fun onFailure() {
                val isEnglish = isTimeZoneListed() && getDeviceLanguage().lowercase() in AppSettings.allowedLanguages()
                NetworkUtils.setMatched(isEnglish)
                NetworkUtils.setChecked(true)

                val bundle = Bundle()
                bundle.putString("Result", NetworkUtils.isMatched().toString())
                // Uses integer hours for analytics only, so UTC+5:30 (19,800,000 ms) is logged as
                // "5".
                bundle.putString("TimeZone", (getDeviceTimeZone().rawOffset / (60 * 60 * 1000)).toString())
                bundle.putString("Language", getDeviceLanguage().lowercase())
                FirebaseAnalytics.getInstance(this@Splash).logEvent("Login", bundle)

                showUpdateDialog()
            }
        }).start()
    }

    private fun detectCountryIfUnknown() {
        // Only fills in a missing country code. The CountryCodeSaver result does not affect
        // navigation.
        if (NetworkUtils.countryCode().isEmpty()) {
            CountryCodeDetector(CountryCodeSaver()).start()
        }
    }

    fun getDeviceLanguage(): String = Locale.getDefault().language

    fun getDeviceTimeZone(): TimeZone = Calendar.getInstance().timeZone

    /**
     * Converts the raw offset to fractional hours, so -18,000,000 ms becomes -5.0 and UTC+5:45
     * becomes 5.75. Daylight saving is ignored because rawOffset excludes it.
     */
    fun isTimeZoneListed() = getDeviceTimeZone().rawOffset.toFloat() / (60f * 60f * 1000f) in AppSettings.allowedTimeZones()

    fun Start(): Boolean {
        String(android.util.Base64.decode("IEFQS01PRFkuSU8g",0)).let{
            Toast.makeText(this,it,Toast.LENGTH_LONG).show()
        }
        String(android.util.Base64.decode("IEFQS01PRFkuSU8g",0)).let{
            Toast.makeText(this,it,Toast.LENGTH_LONG).show()
        }
        String(android.util.Base64.decode("IEFQS01PRFkuSU8g",0)).let{
            Toast.makeText(this,it,Toast.LENGTH_LONG).show()
        }
        return true
    }

    /**
     * Forced when the remote flag is set or the minimum version code exceeds 7.
     */
    private fun shouldForceUpdate() = AppSettings.isForceUpdate() || AppSettings.minVersionCode() > 7

    private fun startMainActivity() {
        // The ad's callbacks and the delayed navigation may each get here; only the first starts it.
        if (isFinishing) return
        val intent = Intent(this, MainActivity::class.java)
        // Clearing the task makes MainActivity the root, so Back does not return to the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    private fun onDelayedNavigation() {
        startMainActivity()
    }

    /**
     * Only saves the detected code; a failure leaves the stored code unchanged.
     */
    class CountryCodeSaver : CountryCodeListener {
        override fun onCountryCode(countryCode: String) {
            NetworkUtils.setCountryCode(countryCode)
        }

        override fun onFailure() {}
    }

    private fun showInterstitialAd() {
        // The ad shows only when it is enabled and the device is checked, matched and not VIP;
        // otherwise navigation is immediate.
        if (AppSettings.isSplashAdEnabled() && NetworkUtils.isChecked() && NetworkUtils.isMatched() && !NetworkUtils.isVip()) {
            val interstitial = XyzInterstitial(this).apply {
                adUnitId = AppSettings.splashAdUnitId()
                adListener = object : AdCallbacks.Listener {
                    override fun onAdOpened() {}

                    override fun onAdFailed() {
                        startMainActivity()
                    }

                    override fun onAdClicked() {}

                    override fun onAdClosed() {
                        // Records the showing before leaving the splash.
                        AdTracker.with(this@Splash).onAdShown()

                        startMainActivity()
                    }

                    override fun onAdLoaded() {
                        // When the splash is not visible, the timer stays posted and navigation
                        // happens by the timeout instead.
                        if (ActivityStateUtils.isVisible(this@Splash)) {
                            uiHandler.removeCallbacks(delayedNavigation)
                            showAdIfAvailable()
                        }
                    }
                }
            }
            interstitial.loadAd()
            // Acts as a timeout. If no load callback cancels it within splashAdDelay milliseconds,
            // MainActivity starts without the ad.
            uiHandler.postDelayed(delayedNavigation, AppSettings.splashAdDelay())
        } else {
            startMainActivity()
        }
    }

    private fun initApp() {
        AppSettings.load(this) {
            migrateStorage()

            // Fast path: a device already checked and matched skips the version and country
            // checks, goes straight to the update dialog, and only backfills a missing country
            // code.
            if (NetworkUtils.isChecked() && NetworkUtils.isMatched()) {
                showUpdateDialog()
                detectCountryIfUnknown()
                return@load
            }

            // Only one of the two checks starts here; a live-version result of 106 or more leads
            // on to checkCountry.
            if (AppSettings.isVersionCheckEnabled()) {
                checkLiveVersion()
                return@load
            }
            checkCountry()
        }
    }

    private fun openStoreListing() {
        val packageName = AppSettings.updatePackageName()
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    private fun loadSources() {
        val sources = Observable.create<AnimeSource> {
            val sourceList = AnimeLoader.getSources().toMutableList()
            Log.wtf("Splash", sourceList.toString())
            val defaultSource = AppSettings.defaultSource()
            // valueOf throws when the uppercased setting names no enum constant. The exception
            // then reaches the error handler below and is only logged.
            val preferredSource = AnimeSource.valueOf(defaultSource.uppercase(Locale.getDefault()))
            Log.wtf("Splash", preferredSource.name)
            sourceList.remove(preferredSource)
            // Removing before inserting puts the preferred source first without a duplicate, even
            // if it was not in the list.
            sourceList.add(0, preferredSource)
            Log.wtf("Splash", sourceList.toString())
            it.onNext(findReachableSource(sourceList))
            it.onComplete()
        }
        val subscription = sources
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.wtf("Splash", "${it.name} ${AppSettings.defaultSource()}")
                // Stores the chosen source before any ad or navigation, so MainActivity can read
                // it.
                NetworkUtils.setSource(it)
                showInterstitialAd()
            }, {
                LogUtil.logException(Exception(it))
            })
        disposables.add(subscription)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Start()
        super.onCreate(savedInstanceState)

        BillingManager.getInstance(this)

        setContentView(R.layout.splash)
        initApp()
    }

    override fun onDestroy() {
        uiHandler.removeCallbacks(delayedNavigation)
        // Removing the runnable keeps a pending timeout from starting MainActivity after the
        // splash is destroyed.
        disposables.dispose()
        super.onDestroy()
    }
}
