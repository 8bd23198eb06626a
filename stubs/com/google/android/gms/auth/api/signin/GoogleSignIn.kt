// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin). Plain stand-in: no account is
// ever signed in; the sign-in intent opens SignInActivity, which ends at once with RESULT_CANCELED.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent

class GoogleSignInAccount private constructor(val email: String?)

class GoogleSignInClient internal constructor(private val activity: Activity, val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent(activity, SignInActivity::class.java)
}

object GoogleSignIn {
    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient(activity, options)

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = null
}
