/*
 * Keeps the app's persistent flags and values in one private SharedPreferences file, "app_state",
 * plus one in-memory timestamp for the current player session. Every accessor looks the file up
 * again through the prefs getter, so init must run before any other call, or the unset lateinit
 * context throws. Several public names read the same key, so writing "checked", "matched" or "vip"
 * changes every gate built on it at once. Writes go through apply, so the new value is visible to
 * the next read at once while the disk write happens in the background.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import androidx.appcompat.app.AppCompatDelegate
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.downloadmanager.wrapper.DownloadProvider

/**
 * The app's stored state, also reached as NetworkUtils. The start gate that Splash writes as
 * checked/matched is read elsewhere as logged-in/onboarded (isMatchId), and as the ad gates
 * (isAdReady, isAdsAvailable, canShowAds); VIP is also isPremium and isAdSuppressed. init() is
 * called by the Application at start.
 */
@SuppressLint("StaticFieldLeak")
object ActiveSubscription {

    /**
     * Holds the application context rather than whatever was passed in, so this process-wide
     * object does not keep an Activity reachable.
     */
    private lateinit var context: Context
    /**
     * A getter rather than a stored field, so every call resolves the file through the context.
     */
    private val prefs: SharedPreferences get() = context.getSharedPreferences("app_state", Context.MODE_PRIVATE)

    /** Time of the last ad in the current player session; 0 when none was shown. */
    private var sessionAdTime = 0L

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * The default is non-null, so a missing key yields it; a key stored with a non-string type
     * makes the framework throw ClassCastException.
     */
    fun getString(key: String, default: String): String = prefs.getString(key, default)!!

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    private fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    private fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    /**
     * Reads 0 until setDataVersion has stored a value.
     */
    fun dataVersion() = prefs.getInt("data_version", 0)
    fun setDataVersion(version: Int) = prefs.edit().putInt("data_version", version).apply()

    fun isChecked() = prefs.getBoolean("checked", false)
    fun setChecked(checked: Boolean) = putBoolean("checked", checked)
    /**
     * No separate login state exists; this is the "checked" flag under another name.
     */
    fun isLoggedIn() = isChecked()

    fun isMatched() = prefs.getBoolean("matched", false)
    fun setMatched(matched: Boolean) = putBoolean("matched", matched)
    /**
     * isMatchId and isOnboarded both read the single "matched" flag.
     */
    fun isMatchId() = isMatched()
    fun isOnboarded() = isMatched()

    fun countryCode() = getString("country_code", "")
    fun setCountryCode(countryCode: String) = putString("country_code", countryCode)

    /**
     * GOGOANIME when nothing is stored; a stored name that is not an AnimeSource constant makes
     * valueOf throw IllegalArgumentException.
     */
    fun source(): AnimeSource = AnimeSource.valueOf(getString("source", AnimeSource.GOGOANIME.name))
    fun setSource(source: AnimeSource) = putString("source", source.name)

    fun isVip() = prefs.getBoolean("vip", false)
    fun setVip(vip: Boolean) = putBoolean("vip", vip)
    fun isPremium() = isVip()

    fun isLifetimeOfferShown() = prefs.getBoolean("lifetime_offer_shown", false)
    fun setLifetimeOfferShown(shown: Boolean) = putBoolean("lifetime_offer_shown", shown)

    /** The product id of the owned subscription, "" when there is none (written by BillingManager). */
    fun subscriptionId() = getString("subscription_id", "")
    fun setSubscriptionId(productId: String) = putString("subscription_id", productId)
    /**
     * Same value as subscriptionId, "" when nothing is owned.
     */
    fun activeSubscriptionSku() = subscriptionId()

    /** The owned product ids (written by BillingManager). */
    fun getPurchaseData() = getString("purchase_data", "")
    fun setPurchaseData(data: String) = putString("purchase_data", data)

    /**
     * activeNetworkInfo is null with no network, and comparing with == true turns that null into
     * false.
     */
    fun isOnline(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * Needs both flags, unlike the single-flag gates below: with checked true and matched false,
     * isAdsAvailable is true but isAdReady and canShowAds are false.
     */
    fun isAdReady() = isChecked() && isMatched()
    fun isAdSuppressed() = isVip()
    fun isAdsAvailable() = isChecked()
    fun canShowAds() = isMatched()

    /**
     * 0 on first run; the setter overwrites, so the caller does the counting.
     */
    fun getLaunchCount() = prefs.getInt("launch_count", 0)
    fun setLaunchCount(count: Int) = prefs.edit().putInt("launch_count", count).apply()

    fun getLastInterstitialTime() = prefs.getLong("last_interstitial_time", 0L)
    /**
     * Wall-clock milliseconds kept in preferences, so unlike sessionAdTime it survives a restart.
     */
    fun recordInterstitialShown() = putLong("last_interstitial_time", System.currentTimeMillis())

    /**
     * While sessionAdTime is 0, the result is the whole epoch time in milliseconds, far larger
     * than any spacing, so a test such as timeSinceLastAd() >= 60000 passes.
     */
    fun timeSinceLastAd() = System.currentTimeMillis() - sessionAdTime
    fun markAdShown() {
        sessionAdTime = System.currentTimeMillis()
    }
    /**
     * Returns the session to its "no ad shown yet" state, so the next timeSinceLastAd check
     * passes.
     */
    fun resetSession() {
        sessionAdTime = 0L
    }

    /**
     * MODE_NIGHT_NO until a mode has been stored.
     */
    fun getNightMode() = prefs.getInt("night_mode", AppCompatDelegate.MODE_NIGHT_NO)
    fun setNightMode(mode: Int) = prefs.edit().putInt("night_mode", mode).apply()

    /**
     * Falls back to DEFAULT when unset; an unknown stored name throws, as with source().
     */
    fun getDownloadProvider() = DownloadProvider.valueOf(getString("download_provider", DownloadProvider.DEFAULT.name))
    fun setDownloadProvider(provider: DownloadProvider) = putString("download_provider", provider.name)

    fun getEmailSyncGoogleDrive() = getString("email_sync_google_drive", "")

    fun setLastUsedApp() = putLong("last_used_app", System.currentTimeMillis())
}

/**
 * The same object under a second name; it adds no members of its own.
 */
typealias NetworkUtils = ActiveSubscription

/**
 * Writes through the public putString because the object has no setter for this key.
 */
fun setEmailSyncGoogleDrive(email: String) = ActiveSubscription.putString("email_sync_google_drive", email)

fun getActiveSubscription() = ActiveSubscription.activeSubscriptionSku()

fun isVip() = ActiveSubscription.isVip()

fun isOnline() = ActiveSubscription.isOnline()
