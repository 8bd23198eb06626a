// Small working replacement for roughike BottomBar (com.roughike.bottombar): told the id of the tab
// selected.
package com.roughike.bottombar

import androidx.annotation.IdRes

fun interface OnTabSelectListener {
    fun onTabSelected(@IdRes tabId: Int)
}
