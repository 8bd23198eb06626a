/*
 * Shows category sections in a three-column grid. onViewCreated loads them off the main thread,
 * showSections builds the adapter and span lookup, and onDestroyView drops a pending load through
 * the shared CompositeDisposable.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import xyz.gl.goanime.R
import xyz.gl.goanime.api.AnimeSource
import xyz.gl.goanime.model.CategorySection
import xyz.gl.goanime.view.AnimeByCategoryActivity

/**
 * The home page of categories: the sections a source's loader gives (AnimeHay's when it is the
 * source in use, else MyAnimeList's seasons and genres); a category opens its list.
 */
class CategoriesFragment : Fragment() {
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply { id = R.id.list }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val source = if (ActiveSubscription.source() == AnimeSource.ANIMEHAY) AnimeSource.ANIMEHAY else AnimeSource.MYANIMELIST
        // The load runs on the io scheduler and the result reaches the view on the main thread. A
        // failure is only logged, which leaves the list empty. The cast of view holds because
        // onCreateView returns a RecyclerView.
        disposables.add(AnimeLoader.getLoader(source).loadCategoriesAsync()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showSections(view as RecyclerView, it) }, { LogUtil.logException(Exception(it)) }))
    }

    private fun showSections(list: RecyclerView, sections: List<CategorySection>) {
        val adapter = CategorySectionAdapter(R.layout.item_category, R.layout.item_category_header, sections)
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.t?.let { AnimeByCategoryActivity.start(requireContext(), it) }
        }
        val columns = 3
        list.layoutManager = GridLayoutManager(requireContext(), columns).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Headers take all 3 columns, so each starts its own row. For example, a header
                // followed by 4 items fills rows of 1, 3 and 1 cells.
                override fun getSpanSize(position: Int) = if (sections[position].isHeader) columns else 1
            }
        }
        list.adapter = adapter
    }

    override fun onDestroyView() {
        // Disposing the load here keeps a late result from touching a destroyed view. Because
        // clear is used rather than dispose, the container can take a new load after the view is
        // recreated.
        disposables.clear()
        super.onDestroyView()
    }
}
