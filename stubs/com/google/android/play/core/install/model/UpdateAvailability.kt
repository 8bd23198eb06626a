// Stand-in for Play Core in-app updates (com.google.android.play.core.install.model): availability values.
package com.google.android.play.core.install.model

object UpdateAvailability {
    const val UPDATE_NOT_AVAILABLE = 1
    const val UPDATE_AVAILABLE = 2
}
