/*
 * Search screen with a text field, a list of past keywords and one result tab per configured
 * source. Submitting a query posts a SearchEvent on the default EventBus, saves the keyword to
 * AnimeDatabase and swaps the keyword list for the result tabs. The SearchFragment pages report
 * back through OnSearchResultAvaiable, and each report clears or sets a count badge on that page's
 * tab. Clearing the field hides the results and reloads the keywords. Changing sources in the
 * dialog rebuilds the pager and searches again. A banner ad loads only when ads are enabled, the
 * device is online and isVip() is false.
 */
package xyz.gl.goanime.view

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import unnamed.AnimeDatabase
import unnamed.AppConfig
import unnamed.DeviceUtils
import unnamed.SearchEvent
import unnamed.SearchFragment
import unnamed.isOnline
import unnamed.isVip
import xyz.gl.goanime.R
import xyz.gl.goanime.ads.BannerWrapper
import xyz.gl.goanime.ads.XyzBanner
import xyz.gl.goanime.view.widget.ImageButtonSquareByHeight

class SearchActivity : BaseActivity(), SearchFragment.OnSearchResultAvaiable {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search)

        setupToolbar()
        initListeners()
        setupViewPager()
        // The keyword list is loaded here and loaded again after every clear.
        initKeywords()
        updateBanner()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onSearchStarted(position: Int) {
        // When a page starts searching, its old badge is removed so a stale count does not show
        // during loading.
        val tab = findViewById<TabLayout>(R.id.tabs).getTabAt(position)
        tab?.removeBadge()
    }

    override fun onResultsLoaded(position: Int, count: Int) {
        val tab = findViewById<TabLayout>(R.id.tabs).getTabAt(position)
        // getOrCreateBadge makes the badge on first use; a source that returns 12 results shows 12
        // on its tab.
        tab?.getOrCreateBadge()?.let {
            it.isVisible = true
            it.number = count
        }
    }

    private fun hideResults() {
        findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
        findViewById<ViewPager>(R.id.viewpager).visibility = View.GONE
    }

    private fun updateBanner() {
        val settings = AppConfig
        // If any one of the three checks fails, the banner is hidden and no ad is requested.
        if (!settings.isAdsEnabled || !isOnline() || isVip()) {
            findViewById<XyzBanner>(R.id.banner).visibility = View.GONE
            return
        }
        findViewById<XyzBanner>(R.id.banner).setAdUnitId(settings.bannerId)
        findViewById<XyzBanner>(R.id.banner).setSize(BannerWrapper.BannerSize.SMALL)
        findViewById<XyzBanner>(R.id.banner).loadAd()
    }

    private fun initKeywords() {
        // The stored keywords are copied into a mutable list so the adapter can drop entries
        // locally; each call installs a new adapter in place of the old one.
        val keywords = AnimeDatabase.getInstance(this).keywords.toMutableList()
        KeywordAdapter(this, keywords).also {
            // Tapping a keyword fills the search field and runs the search at once.
            it.setOnKeywordClickListener {
                findViewById<EditText>(R.id.inputSearch).setText(it)
                performSearch()
            }
        }.also {
            findViewById<RecyclerView>(R.id.keywordsView).adapter = it
            findViewById<RecyclerView>(R.id.keywordsView).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.keywordsView).visibility = View.VISIBLE
        }

    }

    private fun initListeners() {
        // Only the IME search action is consumed; every other action returns false and gets
        // default handling.
        findViewById<EditText>(R.id.inputSearch).setOnEditorActionListener { _, actionId, event ->
            return@setOnEditorActionListener onEditorAction(actionId, event)
        }
        findViewById<ImageButtonSquareByHeight>(R.id.clearSearch).setOnClickListener {
            onClearClick()
        }
        findViewById<ImageButtonSquareByHeight>(R.id.selectSourceSearch).setOnClickListener {
            onSelectSourceClick()
        }
        findViewById<EditText>(R.id.inputSearch).requestFocus()
    }

    private fun setupViewPager() {
        val adapter = SourcePagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.viewpager).adapter = adapter
        // A limit equal to the page count keeps every source page alive, so pages away from the
        // current one are not destroyed when the user swipes.
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = adapter.count
        // Opens on the tab index stored in AppConfig.selectedSourceIndex.
        findViewById<ViewPager>(R.id.viewpager).currentItem = AppConfig.selectedSourceIndex
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById(R.id.viewpager))
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onNavigationClick()
        }
    }

    fun onNavigationClick() = onBackPressed()

    class SourcePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        // Sources are read once when the adapter is built, so a changed selection needs a new
        // adapter, which setupViewPager supplies.
        val sources = AppConfig.sources

        override fun getCount(): Int = sources.size

        override fun getItem(position: Int): Fragment {
            return SearchFragment.newInstance(sources[position], position)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return sources[position].getAnimeSourceCode()
        }

        // POSITION_NONE makes the pager treat every page as changed and recreate it whenever the
        // data set is notified.
        override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    }

    inner class KeywordAdapter(val context: Context, val keywords: MutableList<String>) : RecyclerView.Adapter<KeywordAdapter.KeywordViewHolder>() {

        private var keywordListener: ((String) -> Unit)? = null

        fun setOnKeywordClickListener(listener: (String) -> Unit) {
            this.keywordListener = listener
        }

        inner class KeywordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val root: View = itemView.findViewById<RelativeLayout>(R.id.root)
            val removeButton: ImageButton = itemView.findViewById<ImageButton>(R.id.removeKeyword)
            val keywordText: TextView = itemView.findViewById<TextView>(R.id.keyword)
        }


        /**
         * The click handlers capture the keyword text, not the position, so removal works by
         * value; with duplicates, MutableList.remove drops only the first match.
         */
        override fun onBindViewHolder(holder: KeywordViewHolder, position: Int) {
            val keyword = keywords[position]
            holder.keywordText.text = keyword
            holder.removeButton.setOnClickListener {
                removeKeyword(keyword, it)
            }
            holder.root.setOnClickListener {
                onKeywordClick(keyword, it)
            }
        }

        private fun onKeywordClick(keyword: String, view: View) {
            keywordListener?.invoke(keyword)
        }

        private fun removeKeyword(keyword: String, view: View) {
            // The keyword is removed from both the in-memory list and the database, then
            // notifyDataSetChanged rebinds every row.
            keywords.remove(keyword)
            AnimeDatabase.getInstance(context).removeKeyword(keyword)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeywordViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_keyword, parent, false)
            return KeywordViewHolder(view)
        }

        override fun getItemCount(): Int = keywords.size

    }

    private fun performSearch() {
        // The query is trimmed, so "  abc " is posted and saved as "abc"; input of only spaces
        // does nothing at all.
        val text = findViewById<EditText>(R.id.inputSearch).text.trim()
        if (text.isNotEmpty()) {
            showResultTabs()
            EventBus.getDefault().post(SearchEvent(text.toString()))
            DeviceUtils.hideKeyboard(this)
            recordKeyword(text.toString())
            findViewById<RecyclerView>(R.id.keywordsView).visibility = View.GONE
        }
    }

    private fun showResultTabs() {
        // The tab strip shows only when more than one source is configured; with a single source
        // its page appears alone.
        findViewById<TabLayout>(R.id.tabs).visibility = if (AppConfig.sources.size > 1) View.VISIBLE else View.GONE
        findViewById<ViewPager>(R.id.viewpager).visibility = View.VISIBLE
    }

    private fun recordKeyword(key: String) = AnimeDatabase.getInstance(this).addKeyword(key)

    fun onEditorAction(actionId: Int, keyEvent: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch()
            return true
        }
        return false
    }

    fun onClearClick() {
        findViewById<EditText>(R.id.inputSearch).text.clear()
        hideResults()
        // Rebuilding the adapter from the database brings back the list, including the keyword
        // just searched.
        initKeywords()
        DeviceUtils.showKeyboard(this)
    }

    fun onSelectSourceClick() {
        // After the dialog saves a new source selection, the pager is rebuilt and the current text
        // is searched again; if the field is blank, results stay hidden.
        showSourceSearchDialog {
            setupViewPager()
            performSearch()
        }
    }
}
