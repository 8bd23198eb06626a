/*
 * Base for the app's activities. Before creation, it chooses the locale of the attached context
 * from ActiveSubscription's state. On create, it applies night mode, theme and status bar color,
 * then records use of the app through ActiveSubscription.
 */
package xyz.gl.goanime.view

import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import unnamed.ActiveSubscription
import unnamed.DeviceUtils
import unnamed.LocaleHelper
import unnamed.LogUtil
import unnamed.ThemeHelper

open class BaseActivity : AppCompatActivity() {

    /**
     * Runs before onCreate. Only when ActiveSubscription is checked but the id does not match is
     * the context wrapped with the "vi" locale; every other case attaches the context unchanged.
     */
    override fun attachBaseContext(newBase: Context) {
        when {
            ActiveSubscription.isChecked() -> when {
                ActiveSubscription.isMatchId() -> {
                    super.attachBaseContext(newBase)
                }
                else -> {
                    LogUtil.logMessage(
                        "attachBaseContext", "${ActiveSubscription.isChecked()} ${ActiveSubscription.isMatchId()}"
                    )
                    val localeToSwitchTo = "vi"
                    val localeUpdatedContext = LocaleHelper.wrapContext(newBase, localeToSwitchTo)
                    super.attachBaseContext(localeUpdatedContext)
                }
            }
            else -> {
                super.attachBaseContext(newBase)
            }
        }
    }

    fun applyAppearance(){
        ThemeHelper.applyTheme(this)
    }

    /**
     * Below API 23 the window keeps its default status bar color.
     */
    fun applyStatusBarColor(c: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = c
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The night mode is set before the theme is applied, so the theme resolves against it.
        AppCompatDelegate.setDefaultNightMode(ActiveSubscription.getNightMode())
        applyAppearance()
        applyStatusBarColor(DeviceUtils.getStatusBarColor(this))
        ActiveSubscription.setLastUsedApp()

    }

    override fun onStart() {
        super.onStart()
    }
}
