/*
 * Shows the download list in a fragment under a toolbar whose up arrow closes the screen.
 */
package xyz.gl.goanime.view.home

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import xyz.gl.goanime.R
import xyz.gl.goanime.view.BaseActivity

/** Hosts DownloadManagerFragment, opened through OnClickNotificationDownloadingReceiver. */
class DownloadManagerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_manager)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.download_manager)
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, which a new one would replace.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.content, DownloadManagerFragment()).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home finishes the screen yet still falls through to the superclass result.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
