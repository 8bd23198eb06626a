/*
 * Shows the anime the user has subscribed to, read from the local `AnimeDatabase` through an
 * Observable that emits one list and completes. When the list is empty, the screen shows a
 * notification icon and message. `onResume` calls the inherited `fetchData`, so the list reloads
 * each time the fragment comes back into view.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import xyz.gl.goanime.R
import xyz.gl.goanime.model.Anime

class SubscribedAnimeFragment : EmptyAnimeList() {

    /**
     * `listSubscribe` runs synchronously on whatever scheduler subscribes. `requireContext` throws
     * if the fragment is detached when that happens.
     */
    private fun emitSubscriptions(emitter: ObservableEmitter<List<Anime>>) {
        AnimeDatabase.getInstance(this.requireContext())
            .run { listSubscribe() }
            .let { emitter.onNext(it) }
        emitter.onComplete()
    }

    override fun createSource(): Observable<List<Anime>> {
        return Observable.create(this::emitSubscriptions)
    }

    override fun getEmptyIconRes(): Int {
        return R.drawable.ic_notifications_active_black_48dp
    }

    override fun getEmptyText(): String {
        return requireContext().getString(R.string.no_movie_notification)
    }

    override fun onResume() {
        super.onResume()
        fetchData()
    }
}
