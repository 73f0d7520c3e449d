package app.config

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tools.free.fast.mylibs.BaseApp

object ConfigStore {
    /** Values saved on the device, such as the last fetched "ad_config". */
    val settings: Settings
        get() = Settings(BaseApp.instance.getSharedPreferences("config", Context.MODE_PRIVATE))

    val remoteConfig: FirebaseRemoteConfig
        get() = FirebaseRemoteConfig.getInstance()

    class Settings(private val prefs: SharedPreferences) {
        /** The saved value, or "" when unset. */
        fun getString(key: String): String = prefs.getString(key, "") ?: ""

        fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
    }
}
