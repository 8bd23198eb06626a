/*
 * Shows the anime list for one Category passed in the launch intent. onCreate reads the category,
 * titles the toolbar with its name, and picks a list fragment by the category's source. The
 * fragment goes into the content container only on first creation. As an IndexListener, the
 * activity flattens or raises the app bar as the shown index changes. start builds the intent
 * under the same "category" key that onCreate reads.
 */
package xyz.gl.goanime.view

import android.animation.AnimatorInflater
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import unnamed.DeviceUtils
import unnamed.AnimeListByUrlFragment
import unnamed.IndexListener
import unnamed.ListAnimeFragment
import unnamed.SeasonalAnimeFragment
import xyz.gl.goanime.R
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.Category

class AnimeByCategoryActivity : BaseActivity(), IndexListener {
    lateinit var category: Category
    private val simpleName = AnimeByCategoryActivity::class.java.simpleName

    /**
     * Index 0 gets no state animator and 0dp elevation; any other index gets the unelevated
     * animator and 4dp. This is applied only on API 21+.
     */
    override fun onIndexChanged(current: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<AppBarLayout>(R.id.appBarLayout).stateListAnimator = if (current == 0) null else
                AnimatorInflater.loadStateListAnimator(applicationContext, R.animator.appbar_state_unelevated_animator)
            findViewById<AppBarLayout>(R.id.appBarLayout).elevation = DeviceUtils.dpToPx(this, if (current == 0) 0.0f else 4.0f)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the extra is missing. It must run before setupToolbar, which reads
        // category.name from this lateinit field.
        category = intent.getParcelableExtra<Category>("category")!!


        setContentView(R.layout.activity_anime_by_category)
        setupToolbar()

        val fragment = createFragment(category)
        // Uses replace rather than add, so the fragment put in the container here takes the place
        // of whatever the container held. A recreated activity keeps the fragment restored there.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search_anime_by_cat, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home acts as back; the superclass still sees every item.
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.search -> openSearch()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * GOGOANIME uses the by-URL list, MYANIMELIST the seasonal list, and any other source the
     * plain list; each fragment receives the category URL.
     */
    private fun createFragment(category: Category): Fragment {
        return when (category.source) {
            AnimeSource.GOGOANIME -> AnimeListByUrlFragment.newInstance(category.url)
            AnimeSource.MYANIMELIST -> SeasonalAnimeFragment.newInstance(category.url)
            else -> ListAnimeFragment.newInstance(category.url)
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = category.name
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun openSearch() {
        startActivity(Intent(this, SearchActivity::class.java))
    }

    companion object {
        fun start(context: Context, category: Category) {
            val intent = Intent(context, AnimeByCategoryActivity::class.java)
            // The key must match the one read in onCreate.
            intent.putExtra("category", category)
            context.startActivity(intent)
        }
    }
}
