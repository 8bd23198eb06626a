/*
 * Reads and writes the player's settings in the app's default shared preferences, which are looked
 * up again on each call. Only the screen orientation has a setter. Each getter returns a fixed
 * default when its key is unset: LANDSCAPE for the orientation and true for each flag.
 */
package unnamed

import android.content.Context
import androidx.preference.PreferenceManager
import xyz.gl.goanime.utils.ScreenOrientationPlayer

/**
 * The player's preferences, kept in the app's default preferences.
 */
object PlayerSettings {

    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * valueOf throws if the stored text names no ScreenOrientationPlayer constant.
     */
    fun getScreenOrientationPlayer(context: Context): ScreenOrientationPlayer =
        ScreenOrientationPlayer.valueOf(prefs(context).getString("screen_orientation_player", ScreenOrientationPlayer.LANDSCAPE.name)!!)

    fun setScreenOrientationPlayer(context: Context, orientation: ScreenOrientationPlayer) =
        prefs(context).edit().putString("screen_orientation_player", orientation.name).apply()

    fun getQuality720p(context: Context) = prefs(context).getBoolean("quality_720p", true)

    fun gestureVolume(context: Context) = prefs(context).getBoolean("gesture_volume", true)

    fun gestureBrightness(context: Context) = prefs(context).getBoolean("gesture_brightness", true)
}
