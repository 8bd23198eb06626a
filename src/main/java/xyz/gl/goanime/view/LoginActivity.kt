/*
 * Shows the login layout. The two View-taking methods have the signature that an android:onClick
 * handler needs, and each returns Unit without doing any work.
 */
package xyz.gl.goanime.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import xyz.gl.goanime.R

class LoginActivity : BaseActivity() {
    private val tag = LoginActivity::class.java.simpleName


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_activity)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    fun loginWithPhoneNumber(v: View) = Unit

    fun loginWithEmail(v: View) = Unit

    companion object {
    }
}
