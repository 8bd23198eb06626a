// Stand-in for FirebaseUI Auth (com.firebase.ui.auth), which no registry reachable here serves. Plain
// stand-in: its sign-in intent (action ACTION_SIGN_IN) opens the sign-in stand-in, which ends with
// RESULT_CANCELED: no one is ever signed in.
package com.firebase.ui.auth

import android.content.Intent

class AuthUI private constructor() {

    class IdpConfig private constructor(val providerId: String) {
        class GoogleBuilder {
            fun build(): IdpConfig = IdpConfig("google.com")
        }
    }

    inner class SignInIntentBuilder internal constructor() {
        private var providers: List<IdpConfig> = emptyList()

        fun setAvailableProviders(providers: List<IdpConfig>): SignInIntentBuilder = apply {
            this.providers = providers
        }

        fun build(): Intent = Intent(ACTION_SIGN_IN)
            .putExtra(EXTRA_PROVIDERS, providers.map { it.providerId }.toTypedArray())
    }

    fun createSignInIntentBuilder(): SignInIntentBuilder = SignInIntentBuilder()

    companion object {
        const val ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN"
        private const val EXTRA_PROVIDERS = "providers"
        private val instance = AuthUI()

        @JvmStatic
        fun getInstance(): AuthUI = instance
    }
}
