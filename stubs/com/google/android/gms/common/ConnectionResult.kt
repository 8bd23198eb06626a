// Stand-in for Google Play services base (com.google.android.gms.common), which no registry reachable
// here serves: the result codes.
package com.google.android.gms.common

object ConnectionResult {
    const val SUCCESS = 0
}
