// Stand-in for the sign-in screen of Google Sign-In and FirebaseUI Auth: no account can sign in here,
// so it finishes at once with RESULT_CANCELED. Needs its <activity> line in AndroidManifest.xml (with
// an intent filter for the FirebaseUI action, AuthUI.ACTION_SIGN_IN, category DEFAULT).
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.os.Bundle

class SignInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
