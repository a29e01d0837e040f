/*
 * Stand-in for Firebase Authentication (Firebase is not served; a sign-in service is not rebuilt). Signing
 * in with a custom token makes the user named by the token's "uid" claim the current user.
 */
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject

class FirebaseUser(val uid: String)

class AuthResult(val user: FirebaseUser?)

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCustomToken(token: String): Task<AuthResult> = try {
        val payload = token.split(".")[1]
        val claims = JSONObject(String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
        currentUser = FirebaseUser(claims.getString("uid"))
        Tasks.forResult(AuthResult(currentUser))
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    companion object {
        private val instance = FirebaseAuth()
        @JvmStatic fun getInstance() = instance
    }
}
