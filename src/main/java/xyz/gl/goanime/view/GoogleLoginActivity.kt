/*
 * Runs Google sign-in asking for the email and the Drive app-data scope, stores the signed-in
 * email through setEmailSyncGoogleDrive and then finishes. It reports RESULT_OK only when an
 * account is found after a successful sign-in. The launcher is a property because
 * registerForActivityResult must be called before the activity starts.
 */
package xyz.gl.goanime.view

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import unnamed.setEmailSyncGoogleDrive

class GoogleLoginActivity : BaseActivity() {
    private val signInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onSignInResult(result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Scope("https://www.googleapis.com/auth/drive.appdata"))
                .build()
        val googleClient = GoogleSignIn.getClient(this, gso)
        // A recreated activity is still waiting for the sign-in it launched before.
        if (savedInstanceState == null) signInLauncher.launch(googleClient.signInIntent)
    }

    private fun onSignInResult(result: ActivityResult) {
        // On any other result code no setResult runs, so the caller gets the activity's default
        // RESULT_CANCELED.
        if (result.resultCode == Activity.RESULT_OK) {
            val account = GoogleSignIn.getLastSignedInAccount(this)
            if (account != null) {
                // The `!!` throws if the account has no email, even though requestEmail asked for
                // one.
                setEmailSyncGoogleDrive(account.email!!)
                setResult(Activity.RESULT_OK)
            } else {
                setResult(Activity.RESULT_CANCELED)
            }
        }
        // Finishes in every case, so the activity lives only for one sign-in attempt.
        finish()
    }

}
