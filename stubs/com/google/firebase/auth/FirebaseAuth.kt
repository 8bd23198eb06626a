// Stand-in for Firebase Auth (com.google.firebase.auth), which no registry reachable here serves.
// Plain stand-in: no one is ever signed in, so currentUser is null.
package com.google.firebase.auth

import android.net.Uri

abstract class FirebaseUser {
    abstract val displayName: String?
    abstract val email: String?
    abstract val photoUrl: Uri?
    abstract val uid: String
}

class FirebaseAuth private constructor() {
    val currentUser: FirebaseUser?
        get() = null

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
