package o9

import android.content.Context
import android.content.SharedPreferences
import com.tools.free.fast.mylibs.BaseApp

/** The user's saved preferences; under countryKey, the country whose servers are preferred. */
class Preferences(val store: SharedPreferences) {
    val countryKey = "country"

    companion object {
        fun current() = Preferences(BaseApp.instance.getSharedPreferences("preferences", Context.MODE_PRIVATE))
    }
}
