package unnamed

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * The download settings rows "only_download_over_wifi" and "require_charging_when_download", read
 * by the default downloader.
 */
object NetworkSettings {
    fun isWifiOnly(context: Context) =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("only_download_over_wifi", false)

    fun isChargingRequired(context: Context) =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("require_charging_when_download", false)
}
