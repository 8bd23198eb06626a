// Stand-in for the removed Kotlin Android Extensions: the views of layout fragment_base_list, each a
// findViewById of its id in the fragment's view.
package kotlinx.android.synthetic.main.fragment_base_list

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import xyz.gl.goanime.R
import xyz.gl.goanime.view.widget.NoContentView

val Fragment.swipeRefresh: SwipeRefreshLayout get() = requireView().findViewById(R.id.swipeRefresh)
val Fragment.list: RecyclerView get() = requireView().findViewById(R.id.list)
val Fragment.noContent: NoContentView get() = requireView().findViewById(R.id.noContent)
val Fragment.shadow: View get() = requireView().findViewById(R.id.shadow)
