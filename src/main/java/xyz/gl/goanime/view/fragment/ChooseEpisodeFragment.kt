/*
 * Shows an anime's episodes in a grid scrolled to the last one watched, and forwards taps to the
 * host when the host implements OnEpisodeSelectedListener. newInstance packs the episode list and
 * anime id into arguments that lazy properties unpack on first use. While attached it listens on
 * the default EventBus and asks the adapter to refresh when the current episode changes.
 */
package xyz.gl.goanime.view.fragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import unnamed.AnimeDatabase
import unnamed.BaseFragment
import unnamed.EpisodeAdapter
import unnamed.GridSpacingItemDecoration
import unnamed.OnDataChangedListener
import org.greenrobot.eventbus.Subscribe
import unnamed.dpToPx
import unnamed.getNavigationBarHeight
import org.greenrobot.eventbus.EventBus
import xyz.gl.goanime.R
import xyz.gl.goanime.bus.BusEvent
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode

class ChooseEpisodeFragment : BaseFragment() {
    companion object {
        /**
         * The keys must match the lazy reads below, and the episode list must be an ArrayList at
         * runtime or the cast throws.
         */
        fun newInstance(anime: Anime): Fragment {
            return ChooseEpisodeFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("episodes", anime.episodes as ArrayList<Episode>)
                    putString("anime_id", anime.id)
                }
            }
        }
    }

    interface OnEpisodeSelectedListener {
        fun onEpisodeSelected(position: Int)
    }

    /**
     * Read on first access; the !! throws if the fragment was built without these arguments.
     */
    private val animeId by lazy { requireArguments().getString("anime_id")!! }
    private val episodes by lazy { requireArguments().getParcelableArrayList<Episode>("episodes")!! }
    /**
     * Stays null when the host does not implement the interface, and taps are then dropped.
     */
    private var listener: OnEpisodeSelectedListener? = null

    override fun getLayoutId(): Int = R.layout.fragment_choose_episode

    // Position of the last watched episode, or the first one if none matches
    private fun findCurrentEpisodeIndex(): Int {
        val dao = AnimeDatabase.getInstance(requireContext())
        val lastWatchedId = dao.getLastEpisodeId(animeId)
        // Returns the first match, so with ids a, b, c and last watched b the result is 1.
        episodes.forEachIndexed { index, episode ->
            if (episode.id == lastWatchedId) {
                return index
            }
        }
        return 0
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with the unregister call in onDetach, so the registration lasts only while attached.
        EventBus.getDefault().register(this)
        // Only the host context is checked; a parent fragment implementing the interface is not
        // picked up.
        if (context is OnEpisodeSelectedListener) {
            listener = context
        }
    }

    override fun onDetach() {
        EventBus.getDefault().unregister(this)
        super.onDetach()
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread, so the event must be
     * posted from the main thread to touch views.
     */
    @Subscribe
    fun onEvent(event: BusEvent) {
        if (event == BusEvent.CHANGED_CURRENT_EPISODE) {
            // The adapter must implement OnDataChangedListener. With no view (say, on the back stack) there is
            // nothing to refresh: a new view builds its list afresh.
            view?.findViewById<RecyclerView>(R.id.episodesView)
                ?.adapter
                ?.let { (it as OnDataChangedListener).onDataChanged() }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.episodesView)
            .apply {
                adapter = EpisodeAdapter(requireContext(), animeId, episodes) { listener?.onEpisodeSelected(it) }
                val numberColumns = this@ChooseEpisodeFragment.resources.getInteger(R.integer.number_column_episode_player)
                layoutManager = GridLayoutManager(this@ChooseEpisodeFragment.context, numberColumns)
                // Drops one earlier decoration before adding a new one, so running this again on
                // the same view does not stack spacing.
                if (itemDecorationCount > 0) {
                    removeItemDecorationAt(0)
                }
                val space = this@ChooseEpisodeFragment.resources.getDimensionPixelOffset(R.dimen.item_episode_space_player)
                addItemDecoration(GridSpacingItemDecoration(numberColumns, space))
                setHasFixedSize(false)
                scrollToPosition(findCurrentEpisodeIndex())

                // Keep the last row clear of the navigation bar in portrait
                if (this@ChooseEpisodeFragment.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    val navigationBarHeight = requireContext().getNavigationBarHeight()
                    // Bottom padding is the bar height plus 16dp: a 126px bar at density 3 gives
                    // 126 + 48 = 174px. Top, left and right are reset to 0.
                    if (navigationBarHeight > 0) {
                        updatePadding(
                            top = 0,
                            left = 0,
                            right = 0,
                            bottom = requireContext().getNavigationBarHeight() + requireContext().dpToPx(16f).toInt()
                        )
                    }
                }
            }
    }
}
