/*
 * Picks one server profile, selects it through ConnectionHub and reports through onLoaded, which
 * gets false only for an empty list. The choice comes from a filter list that ProxyConfigStore
 * gives for the user's country: the saved preference, or the locale's country. A table that is
 * already filled is used at once. Otherwise a fetch starts in the background while the store's
 * local JSON is parsed into the table. Whichever side first claims the ready flag runs action.
 */
package app.ping

import b4.ServerConfig
import config.ProxyConfigStore
import o9.Preferences
import org.json.JSONArray
import app.vpn.connection.ConnectionHub
import java.util.HashMap
import java.util.Locale
import java.util.Random
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ServerListLoader(
    private val onLoaded: (Boolean) -> Unit
) : (ArrayList<ServerConfig>) -> Unit {
    override fun invoke(profiles: ArrayList<ServerConfig>) {
        if (profiles.isEmpty()) {
            onLoaded(false)
            return
        }

        val prefetcher = ProxyConfigStore.instance
        val action: (MutableList<String>?) -> Unit = { filter ->
            if (filter.isNullOrEmpty()) {
                val fallback = (Random().nextInt(profiles.size))
                ConnectionHub.instance.select(profiles[fallback])
                onLoaded(true)
            } else {
                val isHostFilter = filter[0].length > 4
                val matched = profiles.filter { cfg ->
                    if (isHostFilter) filter.contains(cfg.host)
                    else filter.contains(cfg.countryCode)
                }
                // When nothing matches, any profile may be chosen.
                val result = if (matched.isEmpty()) {
                    val rnd = Random().nextInt(profiles.size)
                    profiles[rnd]
                } else {
                    val rnd = Random().nextInt(matched.size)
                    matched[rnd]
                }
                ConnectionHub.instance.select(result)
                onLoaded(true)
            }
        }

        val pref = Preferences.current()
        var country = pref.store.getString(pref.countryKey, "")
        if (country.isNullOrEmpty()) country = Locale.getDefault().country
        if (country == null) country = ""

        // The table is read under the same lock that guards the refill below.
        synchronized(prefetcher.table) {
            if (prefetcher.table.isNotEmpty()) {
                // Returns from invoke, so no fetch starts and no JSON is parsed.
                action(prefetcher.snapshot(country))
                return
            }
        }

        // Cleared before the fetch starts, so the getAndSet calls below can tell whether the flag
        // was claimed in the meantime.
        prefetcher.ready.set(false)
        GlobalScope.launch {
            prefetcher.fetch(4000L, action, country)
        }

        val jsonData = prefetcher.json
        val tempMap = HashMap<String, MutableList<String>>()
        if (!jsonData.isNullOrEmpty()) {
            try {
                // Expects an array of one-key objects: [{"US":["us","ca"]}] puts US -> [US, CA] in
                // tempMap, since values are uppercased and blank ones are dropped.
                val arr = JSONArray(jsonData)
                for (i in 0 until arr.length()) {
                    val node = arr.optJSONObject(i)
                    val list = mutableListOf<String>()
                    val names = node.names()
                    if (names != null && names.length() > 0) {
                        val key = names.optString(0)
                        val vals = node.optJSONArray(key)
                        if (vals != null) {
                            for (j in 0 until vals.length()) {
                                val v = vals.optString(j)
                                if (v != null && v.length > 0) list.add(v.uppercase(Locale.getDefault()))
                            }
                            tempMap[key] = list
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (tempMap.isNotEmpty()) {
            synchronized(prefetcher.table) {
                prefetcher.table.clear()
                prefetcher.table.putAll(tempMap)
                // Claims the flag under the lock; action runs only if it was still false.
                val done = prefetcher.ready.getAndSet(true)
                if (!done) action(prefetcher.snapshot(country))
            }
        } else {
            // No usable local data, so a random profile is selected, unless fetch has answered already.
            if (!prefetcher.ready.getAndSet(true)) action(null)
        }
    }
}
