// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), which no registry reachable here
// serves: the sign-in options.
package com.google.android.gms.auth.api.signin

import com.google.android.gms.common.api.Scope

class GoogleSignInOptions private constructor(val requestsEmail: Boolean, val scopes: List<Scope>) {

    class Builder(options: GoogleSignInOptions) {
        private var email = options.requestsEmail
        private val scopes = options.scopes.toMutableList()

        fun requestEmail(): Builder = apply { email = true }

        fun requestScopes(scope: Scope, vararg more: Scope): Builder = apply {
            scopes.add(scope)
            scopes.addAll(more)
        }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(email, scopes.toList())
    }

    companion object {
        /**
         * Empty here; the library's DEFAULT_SIGN_IN already requests the user's ID and basic
         * profile.
         */
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(false, emptyList())
    }
}
