package xyz.gl.goanime

import android.app.Application
import io.paperdb.Paper
import unnamed.ActiveSubscription

/**
 * The app's start: the Paper store and the stored state get their context here.
 */
class GoAnimeApp : Application() {

    override fun onCreate() {
        super.onCreate()
        Paper.init(this)
        ActiveSubscription.init(this)
    }
}
