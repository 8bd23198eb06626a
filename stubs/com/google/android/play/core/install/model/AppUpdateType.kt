// Stand-in for Play Core in-app updates (com.google.android.play.core.install.model): update types.
package com.google.android.play.core.install.model

object AppUpdateType {
    const val IMMEDIATE = 1
}
