// Stand-in for Firebase Remote Config (a remote service, not rebuilt): fetchAndActivate reads the values
// from the JSON object in the file named by the system property "remoteconfig.file"; without it the
// fetch fails and no values are active.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import org.json.JSONObject
import java.io.File
import java.io.IOException

class FirebaseRemoteConfig private constructor() {
    private var values = JSONObject()

    fun fetchAndActivate(): Task<Boolean> {
        val path = System.getProperty("remoteconfig.file") ?: return Task.failure(IOException("Remote config is unavailable"))
        return try {
            values = JSONObject(File(path).readText())
            Task.success(true)
        } catch (e: Exception) {
            Task.failure(e)
        }
    }

    fun getString(key: String): String = values.optString(key, "")

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
