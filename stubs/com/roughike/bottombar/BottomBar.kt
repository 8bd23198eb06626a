// Small working replacement for roughike BottomBar (com.roughike.bottombar), which no registry reachable
// here serves: a row of tabs; a click or a select call selects a tab and tells the listener its id.
// The tabs come from an XML resource (<tabs><tab id="@+id/..." icon="@drawable/..." title="@string/..."/>
// </tabs>) named by the layout attribute bb_tabXmlResource, read by name, so that attribute must be
// declared in the app's resources (<attr name="bb_tabXmlResource" format="reference"/>).
package com.roughike.bottombar

import android.content.Context
import android.content.res.XmlResourceParser
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.annotation.XmlRes
import androidx.core.content.ContextCompat
import org.xmlpull.v1.XmlPullParser

class BottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val tabs = mutableListOf<BottomBarTab>()
    private var onTabSelectListener: OnTabSelectListener? = null

    var currentTabPosition = 0
        private set

    @get:IdRes
    val currentTabId: Int
        get() = tabs.getOrNull(currentTabPosition)?.id ?: View.NO_ID

    val shySettings = ShySettings(this)

    init {
        orientation = HORIZONTAL
        val tabXml = (0 until (attrs?.attributeCount ?: 0))
            .firstOrNull { attrs!!.getAttributeName(it) == "bb_tabXmlResource" }
            ?.let { attrs!!.getAttributeResourceValue(it, 0) } ?: 0
        if (tabXml != 0) setItems(tabXml)
    }

    private fun setItems(@XmlRes xmlRes: Int) {
        removeAllViews()
        tabs.clear()
        currentTabPosition = 0
        val parser = resources.getXml(xmlRes)
        parser.use {
            while (it.next() != XmlPullParser.END_DOCUMENT) {
                if (it.eventType == XmlPullParser.START_TAG && it.name == "tab") addTab(it)
            }
        }
        tabs.firstOrNull()?.isSelected = true
    }

    private fun addTab(parser: XmlResourceParser) {
        val iconRes = parser.getAttributeResourceValue(null, "icon", 0)
        val titleRes = parser.getAttributeResourceValue(null, "title", 0)
        val title = if (titleRes != 0) context.getString(titleRes) else parser.getAttributeValue(null, "title") ?: ""
        val tab = BottomBarTab(context, if (iconRes != 0) ContextCompat.getDrawable(context, iconRes) else null, title)
        tab.id = parser.getAttributeResourceValue(null, "id", View.generateViewId())
        val position = tabs.size
        tab.setOnClickListener { selectTabAtPosition(position) }
        tabs.add(tab)
        addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
    }

    /** The listener is told the selected tab at once, then on each change of tab. */
    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        onTabSelectListener = listener
        if (tabs.isNotEmpty()) listener.onTabSelected(currentTabId)
    }

    fun selectTabAtPosition(position: Int) {
        if (position !in tabs.indices) {
            throw IndexOutOfBoundsException("Can't select tab at position $position; there are ${tabs.size} tabs")
        }
        if (position == currentTabPosition) return
        tabs[currentTabPosition].isSelected = false
        tabs[position].isSelected = true
        currentTabPosition = position
        onTabSelectListener?.onTabSelected(tabs[position].id)
    }

    fun selectTabWithId(@IdRes tabId: Int) {
        selectTabAtPosition(tabs.indexOfFirst { it.id == tabId })
    }

    fun getTabWithId(@IdRes tabId: Int): BottomBarTab =
        tabs.firstOrNull { it.id == tabId } ?: throw IllegalArgumentException("No tab with id $tabId")

    /** The selected tab is kept across a re-creation; restoring it selects it again, telling the listener. */
    override fun onSaveInstanceState(): Parcelable = Bundle().apply {
        putParcelable(STATE_SUPER, super.onSaveInstanceState())
        putInt(STATE_POSITION, currentTabPosition)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is Bundle) return super.onRestoreInstanceState(state)
        @Suppress("DEPRECATION")
        super.onRestoreInstanceState(state.getParcelable(STATE_SUPER))
        val position = state.getInt(STATE_POSITION)
        if (position in tabs.indices) selectTabAtPosition(position)
    }

    private companion object {
        const val STATE_SUPER = "super"
        const val STATE_POSITION = "selected_position"
    }
}
