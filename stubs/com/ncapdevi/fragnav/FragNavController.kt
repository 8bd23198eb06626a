// Small working replacement for FragNav (com.ncapdevi.fragnav), which no registry reachable here
// serves: one root fragment per tab, shown in a container; switching a tab detaches the current tab's
// fragment and attaches (or adds, the first time) the other's.
package com.ncapdevi.fragnav

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragNavController private constructor(
    private val fragmentManager: FragmentManager,
    @IdRes private val containerId: Int,
    private val rootFragments: List<Fragment>,
    savedInstanceState: Bundle?,
) {
    /** The index of the tab shown. */
    var currentStackIndex = 0
        private set

    /** The fragment of the tab shown, if it is in the container. */
    val currentFrag: Fragment?
        get() = fragmentManager.findFragmentByTag(tagOf(currentStackIndex))

    init {
        // After a restore the fragment manager brings the tabs' fragments back itself; the attached one
        // is the tab that was shown.
        val restored = if (savedInstanceState == null) null
        else rootFragments.indices.firstOrNull { fragmentManager.findFragmentByTag(tagOf(it))?.isDetached == false }
        if (restored != null) {
            currentStackIndex = restored
        } else if (rootFragments.isNotEmpty()) {
            show(0, null)
        }
    }

    fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions? = null) {
        if (index !in rootFragments.indices) {
            throw IndexOutOfBoundsException("Tab $index does not exist; there are ${rootFragments.size}")
        }
        if (index == currentStackIndex && currentFrag?.isDetached == false) return
        show(index, transactionOptions)
    }

    private fun show(index: Int, options: FragNavTransactionOptions?) {
        val transaction = fragmentManager.beginTransaction()
        if (options != null) {
            transaction.setCustomAnimations(options.enterAnimation, options.exitAnimation)
        }
        currentFrag?.takeIf { index != currentStackIndex && !it.isDetached }?.let { transaction.detach(it) }
        val tag = tagOf(index)
        val existing = fragmentManager.findFragmentByTag(tag)
        if (existing != null) {
            transaction.attach(existing)
        } else {
            transaction.add(containerId, rootFragments[index], tag)
        }
        transaction.commit()
        fragmentManager.executePendingTransactions()
        currentStackIndex = index
    }

    private fun tagOf(index: Int) = "$TAG_PREFIX$index"

    class Builder(
        private val savedInstanceState: Bundle?,
        private val fragmentManager: FragmentManager,
        @IdRes private val containerId: Int,
    ) {
        private var rootFragments: List<Fragment> = emptyList()

        fun rootFragments(rootFragments: List<Fragment>): Builder = apply {
            this.rootFragments = rootFragments.toList()
        }

        fun build(): FragNavController =
            FragNavController(fragmentManager, containerId, rootFragments, savedInstanceState)
    }

    private companion object {
        const val TAG_PREFIX = "fragnav_tab_"
    }
}
