package app.ads.base

import app.ads.model.AdConfig
import app.ads.model.AdIdConfig
import app.config.ConfigStore
import org.json.JSONObject

open class AdBase {
    companion object {
        /** Position name -> its ad units. parseConfig fills this same map in place. */
        val configs = HashMap<String, AdConfig>()

        /**
         * Reads a config of the form {"position": [{"sourceName", "type", "id", "rank"}, ...], ...}.
         * A malformed config throws and leaves the map as it was.
         */
        fun parseConfig(json: JSONObject) {
            val parsed = HashMap<String, AdConfig>()
            for (pos in json.keys()) {
                val ids = json.getJSONArray(pos)
                val list = ArrayList<AdIdConfig>()
                for (i in 0 until ids.length()) {
                    val id = ids.getJSONObject(i)
                    list.add(AdIdConfig(id.getString("sourceName"), id.getString("type"), id.getString("id"), id.optInt("rank")))
                }
                parsed[pos] = AdConfig(pos, list)
            }
            synchronized(configs) {
                configs.clear()
                configs.putAll(parsed)
            }
        }

        /**
         * Called once remote config is fetched: a served "ad_config" is saved for later starts and
         * parsed. Without one, the saved or built-in config is used when an ad is first loaded.
         */
        fun initialize() {
            val json = ConfigStore.remoteConfig.getString("ad_config")
            if (json.isEmpty()) return
            try {
                parseConfig(JSONObject(json))
                ConfigStore.settings.putString("ad_config", json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
