/*
 * Base fragment that fills a tabbed ViewPager from an adapter built by the subclass. onViewCreated
 * installs the adapter from createAdapter, opens at getInitialPage and shows the tab strip only
 * when there is more than one page. setAppBarExpanded toggles a separate elevation view.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import xyz.gl.goanime.R

abstract class BaseViewPagerFragment : BaseFragment(), AppBarAware {

    override fun setAppBarExpanded(expanded: Boolean) {
        // The elevation view is hidden while the app bar is expanded and shown once it is collapsed.
        view?.findViewById<View>(R.id.elevation)?.visibility = if (expanded) View.GONE else View.VISIBLE
    }

    override fun getLayoutId() = R.layout.fragment_base_viewpager_with_tablayout

    open fun getInitialPage() = 0

    abstract fun createAdapter(): FragmentPagerAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = createAdapter()
        viewPager.currentItem = getInitialPage()
        // The offscreen limit equals the page count, so pages are kept alive instead of being
        // destroyed while the user swipes between them.
        viewPager.offscreenPageLimit = viewPager.adapter!!.count

        val tabLayout = requireView().findViewById<TabLayout>(R.id.tableLayout)
        // With a count of 1 the tabs are hidden; with 2 or more they are shown.
        tabLayout.visibility = if (viewPager.adapter!!.count > 1) View.VISIBLE else View.GONE
        tabLayout.setupWithViewPager(viewPager)
    }
}
