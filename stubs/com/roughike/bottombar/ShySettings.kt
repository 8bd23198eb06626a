// Small working replacement for roughike BottomBar (com.roughike.bottombar): showing a bar that was
// slid away.
package com.roughike.bottombar

class ShySettings internal constructor(private val bottomBar: BottomBar) {
    fun showBar() {
        bottomBar.animate().translationY(0f).start()
    }
}
