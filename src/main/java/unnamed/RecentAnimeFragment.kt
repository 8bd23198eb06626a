/*
 * Shows the anime from the database's listRecent query, with an empty-state icon and text. It
 * reloads that list on every resume.
 */
package unnamed

import io.reactivex.Observable
import xyz.gl.goanime.R
import xyz.gl.goanime.model.Anime

class RecentAnimeFragment : EmptyAnimeList() {

    override fun createSource() =
        Observable.create<List<Anime>> {
            it.onNext(AnimeDatabase.getInstance(requireContext()).listRecent())
            it.onComplete()
        }

    override fun getEmptyIconRes(): Int {
        return R.drawable.ic_playlist_play_black_48dp
    }

    override fun getEmptyText(): String {
        return requireContext().getString(R.string.no_movie_recent)
    }

    override fun onResume() {
        super.onResume()
        fetchData()
    }
}
