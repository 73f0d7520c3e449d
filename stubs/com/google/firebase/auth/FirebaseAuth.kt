// Stand-in for Firebase Auth (a sign-in service, not rebuilt): anonymous sign-in succeeds with a new
// user id, unless the system property "firebase.auth.fail" is "true".
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseUser(val uid: String)

class AuthResult(val user: FirebaseUser)

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInAnonymously(): Task<AuthResult> {
        if (System.getProperty("firebase.auth.fail") == "true") {
            return Task.failure(IllegalStateException("Sign-in is unavailable"))
        }
        val user = FirebaseUser(UUID.randomUUID().toString())
        currentUser = user
        return Task.success(AuthResult(user))
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
