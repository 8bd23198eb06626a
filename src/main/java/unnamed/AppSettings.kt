package unnamed

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.io.Reader
import xyz.gl.goanime.api.AnimeSource

/**
 * The app's settings, also reached as AppConfig and AppConfig.AppSettings. load() reads the
 * bundled defaults (asset app_settings.json); a run overrides any key by naming a JSON file of
 * the same shape in the system property "goanime.settings", e.g. {"gogoanime": "http://127.0.0.1:8080"}
 * points that source at this machine. Before load() every setting reads empty, false or 0.
 */
object AppSettings {

    private var values = JsonObject()

    fun load(context: Context, onLoaded: () -> Unit) {
        values = parse(context.assets.open("app_settings.json").reader())
        System.getProperty("goanime.settings")?.let { path ->
            parse(File(path).reader()).entrySet().forEach { values.add(it.key, it.value) }
        }
        onLoaded()
    }

    private fun parse(reader: Reader): JsonObject = reader.use { JsonParser.parseReader(it).asJsonObject }

    private fun value(key: String): JsonElement? = values.get(key)?.takeUnless { it.isJsonNull }

    fun getString(key: String, default: String = ""): String = value(key)?.asString ?: default

    private fun bool(key: String) = value(key)?.asBoolean ?: false

    private fun int(key: String) = value(key)?.asInt ?: 0

    private fun list(key: String) = value(key)?.asJsonArray?.map { it.asString } ?: emptyList()

    val AppSettings get() = this

    val unityGameId get() = getString("unityGameId")
    val ttAdAppId get() = getString("ttAdAppId")
    val ironSourceAppKey get() = getString("ironSourceAppKey")
    val mediationProvider get() = getString("mediationProvider")

    fun adNetwork() = getString("adNetwork")

    fun allowedCountries() = list("allowedCountries")
    fun allowedLanguages() = list("allowedLanguages")
    fun allowedTimeZones() = list("allowedTimeZones").map { it.toFloat() }

    fun defaultSource() = getString("defaultSource")
    fun disabledSources() = list("disabledSources").map { AnimeSource.valueOf(it.uppercase()) }

    fun isVersionCheckEnabled() = bool("versionCheckEnabled")
    fun isUpdateAlertEnabled() = bool("updateAlertEnabled")
    fun latestVersionCode() = int("latestVersionCode")
    fun minVersionCode() = int("minVersionCode")
    fun isForceUpdate() = bool("forceUpdate")
    fun updateMessage() = getString("updateMessage")
    fun updatePackageName() = getString("updatePackageName")

    fun isSplashAdEnabled() = bool("splashAdEnabled")
    fun splashAdUnitId() = getString("splashAdUnitId")
    fun splashAdDelay() = int("splashAdDelay").toLong()
    fun isLaunchInterstitialEnabled() = bool("launchInterstitialEnabled")
    fun getLaunchInterstitialId() = getString("launchInterstitialId")
    fun getLaunchInterstitialMinCount() = int("launchInterstitialMinCount")
    fun isTabInterstitialEnabled() = bool("tabInterstitialEnabled")
    fun getTabInterstitialId() = getString("tabInterstitialId")
    fun isPlayerBannerEnabled() = bool("playerBannerEnabled")
    fun getPlayerBannerId() = getString("playerBannerId")
    fun isExitInterstitialEnabled() = bool("exitInterstitialEnabled")
    fun isInterstitialEnabled() = bool("interstitialEnabled")
    fun interstitialPlacement() = getString("interstitialPlacement")
    val isAdsEnabled get() = bool("adsEnabled")
    val bannerId get() = getString("bannerId")

    fun isBillingEnabled() = bool("billingEnabled")
    fun vipPacksJson() = getString("vipPacksJson")
    val packsJson get() = getString("packsJson")
    fun getPackDiscountJson() = getString("packDiscountJson")
    fun getFeedbackEmail() = getString("feedbackEmail")

    /** The user's choice of search sources, kept with the app's state; at first the default source. */
    var sources: List<AnimeSource>
        get() = ActiveSubscription.getString("search_sources", defaultSource()).split(",").map { AnimeSource.valueOf(it.uppercase()) }
        set(value) = ActiveSubscription.putString("search_sources", value.joinToString(",") { it.name })

    /** The search tab opened first: the source the start picked, when it is among them. */
    val selectedSourceIndex get() = sources.indexOf(ActiveSubscription.source()).coerceAtLeast(0)
}

typealias AppConfig = AppSettings

/** Every source, as the search-source dialog lists them. */
fun sources() = AnimeSource.values().toList()

fun getSelectedSources() = AppSettings.sources

fun setSelectedSources(sources: List<AnimeSource>) {
    AppSettings.sources = sources
}
