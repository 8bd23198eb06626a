package unnamed

import androidx.fragment.app.FragmentPagerAdapter
import xyz.gl.goanime.R

/** The favourites tab: the followed anime and the watch history. */
class FavoritesFragment : BaseViewPagerFragment() {
    override fun createAdapter(): FragmentPagerAdapter = TitledPagesAdapter(
        requireContext(), childFragmentManager,
        listOf(R.string.favorite_subscribed to ::SubscribedAnimeFragment, R.string.favorite_recent to ::RecentAnimeFragment)
    )
}
