/*
 * Sends downloads to the ADM app with an explicit ACTION_VIEW intent carrying the video URL,
 * title, folder and headers. If the app is missing, download opens its store page instead and
 * queues nothing. requestInstall tries the market scheme first and the Play web page second.
 */
package xyz.gl.goanime.downloadmanager.wrapper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle

/**
 * Hands a download to the outside ADM app, which must be installed; requestInstall opens its store page.
 */
class ADM(context: Context) : Downloader(context) {

    companion object {
        const val PACKAGE = "com.dv.adm"
    }

    fun isInstalled(): Boolean = try {
        // getPackageInfo throws NameNotFoundException for an absent package, which is the only
        // test used.
        context.packageManager.getPackageInfo(PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun requestInstall() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$PACKAGE"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Reached when no app handles the market scheme, so a browser can open the web page.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$PACKAGE"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun download(url: String, folder: String, name: String, headers: Map<String, String>?) {
        if (!isInstalled()) {
            requestInstall()
            return
        }
        // Headers travel as one Bundle under "headers", one string per header; null headers give
        // an empty Bundle. NEW_TASK is needed because the context may not be an Activity.
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.parse(url), "video/*")
            .setPackage(PACKAGE)
            .putExtra("title", name)
            .putExtra("folder", folder)
            .putExtra("headers", Bundle().apply { headers?.forEach { (k, v) -> putString(k, v) } })
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
