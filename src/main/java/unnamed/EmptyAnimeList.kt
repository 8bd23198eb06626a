/*
 * Makes an anime list screen whose source emits one empty list and completes. Parsing passes data
 * through unchanged, nothing is saved, and paging and refresh are both off.
 */
package unnamed

import androidx.recyclerview.widget.ListAdapter
import io.reactivex.Observable
import xyz.gl.goanime.model.Anime

abstract class EmptyAnimeList : BaseListFragment<Anime, List<Anime>>() {

    override fun parseResponse(data: List<Anime>): List<Anime> {
        return data
    }

    override fun saveItems(items: List<Anime>) {
    }

    override fun createSource(): Observable<List<Anime>> {
        // Emits exactly one empty list and then completes, so the screen gets a single result with
        // no items.
        return Observable.create {
            it.onNext(ArrayList())
            it.onComplete()
        }
    }

    override fun hasMorePages(): Boolean {
        return false
    }

    override fun isRefreshIndicatorVisible(): Boolean {
        return false
    }

    override fun isRefreshEnabled(): Boolean {
        return false
    }

    override fun createAdapter(): ListAdapter<Anime, *> {
        return AnimeDiffAdapter()
    }

}
