package unnamed

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import xyz.gl.goanime.R

/** The home tab: recent releases, popular anime, movies and the categories, one page each. */
object HomeFragmentFactory {
    fun create(): Fragment = HomeFragment()
}

class HomeFragment : BaseViewPagerFragment() {
    override fun createAdapter(): FragmentPagerAdapter = TitledPagesAdapter(
        requireContext(), childFragmentManager,
        listOf(R.string.home_recent to ::RecentReleaseFragment, R.string.home_popular to ::PopularPage, R.string.home_movies to ::AnimeMoviesSource, R.string.home_categories to ::CategoriesFragment)
    )
}

/** The pages of a tab, each under its title. */
class TitledPagesAdapter(
    private val context: Context,
    fm: FragmentManager,
    private val pages: List<Pair<Int, () -> Fragment>>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount() = pages.size
    override fun getItem(position: Int) = pages[position].second()
    override fun getPageTitle(position: Int): CharSequence = context.getString(pages[position].first)
}
