/*
 * Shows one anime and keeps it current. onCreate reads the passed Anime, draws it at once with
 * showAnime, then loadDetail fetches the full detail on an IO thread and redraws with the result
 * on the main thread. Follow state is read and written in AnimeDatabase by anime ID. The load's
 * subscription sits in a CompositeDisposable that onDestroy disposes, so a late result does not
 * reach a destroyed screen.
 */
package xyz.gl.goanime.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import unnamed.AnimeDatabase
import unnamed.AnimeLoader
import io.reactivex.disposables.CompositeDisposable
import unnamed.EpisodeAdapter
import unnamed.loadImage
import xyz.gl.goanime.R
import xyz.gl.goanime.model.Anime

/**
 * One anime: its thumbnail, title and detail fields, its episodes (a tap plays that episode),
 * follow/unfollow, download and comments. The detail and episodes come from the anime's loader.
 */
class DetailAnimeActivity : BaseActivity() {

    private val disposables = CompositeDisposable()
    private lateinit var anime: Anime
    private lateinit var db: AnimeDatabase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_anime)
        // The caller must put an Anime under "anime", as start does; without it the activity
        // throws here.
        anime = intent.getParcelableExtra("anime")!!
        db = AnimeDatabase.getInstance(this)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RecyclerView>(R.id.episodesView).layoutManager =
            GridLayoutManager(this, resources.getInteger(R.integer.number_column_detail_episode))
        findViewById<Button>(R.id.follow).setOnClickListener { toggleFollow() }
        findViewById<View>(R.id.download).setOnClickListener { DownloaderActivity.start(this, anime) }
        findViewById<View>(R.id.comment).setOnClickListener { CommentActivity.start(this, anime) }

        // The passed-in data fills the screen first, before the network load finishes.
        showAnime()
        loadDetail()
    }

    private fun loadDetail() {
        val progress = findViewById<ProgressBar>(R.id.progress)
        progress.visibility = View.VISIBLE
        val loader = AnimeLoader.getLoader(anime.animeSource)
        // Both loader calls run on the IO scheduler; only the callbacks move to the main thread.
        disposables.add(
            loader.loadDetailAsync(anime)
                // Loaders whose detail leaves the episodes empty list them on their own.
                .flatMap { detail ->
                    if (detail.episodes.isNotEmpty()) Observable.just(detail)
                    else loader.loadListEpisodeAsync(detail).map { detail.apply { episodes = it.toMutableList() } }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    progress.visibility = View.GONE
                    // The loaded detail replaces the field, so later follow, download and comment
                    // taps read it.
                    anime = it
                    showAnime()
                }, {
                    progress.visibility = View.GONE
                    // On failure the first drawing stays; only the spinner is hidden.
                    Toast.makeText(this, R.string.detail_load_failed, Toast.LENGTH_SHORT).show()
                })
        )
    }

    private fun showAnime() {
        supportActionBar?.title = anime.title
        findViewById<TextView>(R.id.title).text = anime.title
        // Nulls, an empty year and blank values are dropped; the rest go one per line, so status,
        // year and description give three lines.
        findViewById<TextView>(R.id.detail).text = listOfNotNull(
            anime.status, anime.year.ifEmpty { null }, anime.totalEpisodes, anime.description
        ).filter { it.isNotBlank() }.joinToString("\n")
        if (anime.thumbnail.isNotEmpty()) findViewById<ImageView>(R.id.thumb).loadImage(anime.thumbnail)
        // A new adapter is set on every showAnime, so the grid shows the latest episodes; a tap
        // passes its position to the player.
        findViewById<RecyclerView>(R.id.episodesView).adapter =
            EpisodeAdapter(this, anime.id, anime.episodes) { position -> AnimePlayer.start(this, anime, position) }
        showFollow()
    }

    private fun showFollow() {
        findViewById<Button>(R.id.follow).setText(
            if (db.isSubscribed(anime.id)) R.string.detail_unfollow else R.string.detail_follow
        )
    }

    private fun toggleFollow() {
        // subscribe stores the current object, which after loading is the fuller detail.
        if (db.isSubscribed(anime.id)) db.unsubscribe(anime.id) else db.subscribe(anime)
        showFollow()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        /** The thumbnail tapped moves into the detail's thumbnail (a shared-element transition). */
        fun start(activity: Activity, anime: Anime, sharedView: View) {
            val intent = Intent(activity, DetailAnimeActivity::class.java).putExtra("anime", anime as Parcelable)
            // "thumb" must match the transition name of the layout's thumbnail view for the two
            // views to be linked.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, "thumb")
            activity.startActivity(intent, options.toBundle())
        }
    }
}
