package unnamed

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

/** The same address over https. */
fun String.toSecureUrl(): String = replaceFirst(Regex("^http://"), "https://")

/** True on a television (the list items then grow when focused). */
fun Context.isTvDevice(): Boolean =
    (getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
