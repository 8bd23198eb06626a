/*
 * Shows download links for one episode of the anime passed in the intent, lets the user switch
 * episodes from an end-side drawer and downloads a chosen link after a permission check. Picking
 * an episode calls loadLinks, which cancels the previous work, clears the list and asks
 * AnimeLoader for links. Results arrive through onLinksLoaded, possibly several times per episode.
 * Each batch is deduplicated and fetched on an io thread, then merged into linkPlays and shown
 * highest quality first. disposables always holds the current load's work, so a new episode or
 * onDestroy cancels it.
 */
package xyz.gl.goanime.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import unnamed.AnimeLoader
import unnamed.DownloadLinkAdapter
import unnamed.LinkCallback
import unnamed.LinkPlayCallback
import unnamed.LogUtil
import unnamed.PermissionsHelper
import unnamed.PlayLinkState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import permissions.dispatcher.PermissionRequest
import io.reactivex.disposables.CompositeDisposable
import xyz.gl.goanime.R
import xyz.gl.goanime.downloadmanager.DownloadManager
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.LinkPlay
import xyz.gl.goanime.view.fragment.ChooseEpisodeFragment

class DownloaderActivity : BaseActivity(), ChooseEpisodeFragment.OnEpisodeSelectedListener, LinkCallback, LinkPlayCallback {
    /**
     * Read from the "anime" extra in onCreate; the `!!` there throws if the extra is missing.
     */
    private lateinit var anime: Anime
    /**
     * Index into anime.episodes, read by updateTitle and startDownload. It stays 0 for a movie,
     * since the drawer is locked.
     */
    private var episodeIndex: Int = 0
    private lateinit var downloadManager: DownloadManager
    private val adapter = DownloadLinkAdapter()
    /**
     * Merged, sorted links shown for the current episode. Each onLinksLoaded batch is added to it,
     * and loadLinks clears it.
     */
    private val linkPlays = arrayListOf<LinkPlay>()
    /**
     * A var because loadLinks replaces it. A disposed CompositeDisposable disposes anything later
     * added to it, so it cannot be reused.
     */
    private var disposables = CompositeDisposable()

    private val loaderState = PlayLinkState()

    private val toolbar: Toolbar get() = findViewById(R.id.toolbar)
    private val drawer: DrawerLayout get() = findViewById(R.id.drawer)
    private val list: RecyclerView get() = findViewById(R.id.list)
    private val progressBar: MaterialProgressBar get() = findViewById(R.id.progressBar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before onEpisodeSelected(0), because updateTitle and loadLinks read anime.
        anime = intent.getParcelableExtra("anime")!!
        setContentView(R.layout.activity_downloader)

        setupToolbar()
        setupList()
        setupEpisodeFragment()
        // Loads episode 0 before downloadManager is assigned. This is fine because only
        // startDownload uses downloadManager, and that needs a user tap.
        onEpisodeSelected(0)

        downloadManager = DownloadManager(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_downloader, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.episodes -> openEpisodeDrawer()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item = menu!!.findItem(R.id.episodes)
        // Movies have no episode list, so the drawer button is hidden.
        item.isVisible = !anime.isMovie
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // PermissionsHelper sees the grant results before the superclass does.
        PermissionsHelper.onRequestResult(this, requestCode, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onEpisodeSelected(index: Int) {
        episodeIndex = index
        updateTitle()
        loaderState.reset()
        loadLinks()
        closeDrawer()
    }

    override fun onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer()
        } else {
            super.onBackPressed()
        }
    }

    override fun onLinksLoaded(links: List<LinkPlay>) {
        // Runs on an io thread. Only the first link per url in this batch is kept, so [a(url1),
        // b(url2), c(url1)] becomes [a, b]. Links are not compared against earlier batches in
        // linkPlays. Only links still in state 0 are fetched.
        val disposable = Observable.create<List<LinkPlay>> {
            try {
                // drop links with a duplicate url, then fetch those not fetched yet
                val uniqueSet = hashSetOf<String>()
                val resultList = arrayListOf<LinkPlay>()
                links.forEach {
                    if (uniqueSet.add(it.url)) {
                        resultList.add(it)
                    }
                }
                resultList.forEach {
                    if (it.state == 0) {
                        it.fetch()
                    }
                }
                it.onNext(resultList)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            it.onComplete()
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loaderState.logNextState()
                    val list = arrayListOf<LinkPlay>()
                    list.addAll(linkPlays)
                    // Keeps only links whose state is above 0 after fetching. Earlier batches are
                    // carried over from linkPlays unfiltered.
                    list.addAll(it.filter { it.state > 0 })
                    // The arguments are swapped, so the sort runs from high to low: qualities 360,
                    // 1080, 720 come out as 1080, 720, 360.
                    val sorted = list.sortedWith(Comparator { o1, o2 -> compareValues(o2.quality, o1.quality) })
                    adapter.submitList(sorted)
                    progressBar.visibility = View.GONE
                    linkPlays.clear()
                    linkPlays.addAll(sorted)
                }, ::logError)
        // Tied to the current load, so loadLinks or onDestroy cancels a fetch still running.
        disposables.add(disposable)
    }

    override fun onLinkPlay(linkPlay: LinkPlay) {
        // The download goes through PermissionsHelper, which can end in showPermissionDialog,
        // runPermissionRequest or startDownload.
        PermissionsHelper.downloadWithPermission(this, linkPlay)
    }

    fun showPermissionDialog() {
        MaterialDialog(this).also {
            it.message(R.string.alert_need_permissions)
            it.positiveButton(R.string.allow)
        }.show()
    }

    fun runPermissionRequest(permissionRequest: PermissionRequest) {
        permissionRequest.proceed()
    }

    fun startDownload(linkPlay: LinkPlay) {
        // Needs an entry in anime.episodes at episodeIndex, even for a movie, where the index is
        // 0.
        downloadManager.download(linkPlay, anime, anime.episodes[episodeIndex])
    }

    private fun reset() {

    }

    private fun openEpisodeDrawer() {
        drawer.openDrawer(GravityCompat.END)
    }

    private fun closeDrawer() {
        drawer.closeDrawer(GravityCompat.END)
    }

    private fun isDrawerOpen(): Boolean {
        return drawer.isDrawerOpen(GravityCompat.END)
    }

    /**
     * The title is always set, but the subtitle only for series, for example "Episode 12" built
     * from the episode string and the episode's name.
     */
    private fun updateTitle() = with(supportActionBar!!) {
        title = anime.title
        if (!anime.isMovie) {
            toolbar.subtitle = "${resources.getString(R.string.episode)} ${anime.episodes[episodeIndex].name}"
        }
    }

    private fun setupEpisodeFragment() {
        val fragment = ChooseEpisodeFragment.newInstance(anime)
        supportFragmentManager.beginTransaction().replace(R.id.navigation, fragment).commit()

        // Locked closed so a movie's drawer cannot be swiped open either.
        if (anime.isMovie) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    private fun setupList() {
        adapter.setListener(this)
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun loadLinks() {
        // Cancels the previous episode's subscriptions before the set is replaced below.
        disposables.dispose()
        progressBar.visibility = View.VISIBLE
        linkPlays.clear()
        adapter.submitList(emptyList())
        // Replaced with the set for this load. onLinksLoaded adds its own work to it.
        disposables = AnimeLoader.loadLinksFromAll(this, anime, episodeIndex, this)
    }

    private fun logError(e: Throwable) {
        // LogUtil.logException is given an Exception, so the Throwable is wrapped.
        LogUtil.logException(Exception(e))
    }

    companion object {
        fun start(context: Context, anime: Anime) {
            context.startActivity(Intent(context, DownloaderActivity::class.java).apply {
                // The cast selects the Parcelable overload of putExtra, matching
                // getParcelableExtra in onCreate.
                putExtra("anime", anime as Parcelable)
            })
        }
    }


}
