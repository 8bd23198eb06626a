// Stand-in for Google Play services base (com.google.android.gms.common). Plain stand-in: the Play
// services the code uses are the stand-ins beside this file (not signed in, no update, unpaid), and they
// are always there, so the check answers SUCCESS.
package com.google.android.gms.common

import android.content.Context

class GoogleApiAvailability private constructor() {
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance(): GoogleApiAvailability = instance
    }
}
