// Stand-in for Google Play services base (com.google.android.gms.common.api): an OAuth scope.
package com.google.android.gms.common.api

data class Scope(val scopeUri: String)
