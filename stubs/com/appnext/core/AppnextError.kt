// Stand-in for the Appnext ad SDK (com.appnext.*): the error handed to a failure callback.
package com.appnext.core

class AppnextError(val errorMessage: String) {
    companion object {
        const val NO_ADS = "No Ads"
    }
}
