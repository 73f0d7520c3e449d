/*
 * Pings the given servers with a one-second timeout on GlobalScope, then sorts them with
 * CountryComparator. Each server becomes a ServerConfig, and the whole list goes to a
 * ServerListLoader, which selects one and calls onResult. A null or empty list gets
 * onResult(false) at once.
 */
package app.ping

import app.serverlist.CountryComparator
import b4.ServerConfig
import com.tools.free.fast.privatemaster.ui.server.ConnServerEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ServerTester : BaseTester() {
    fun pingServers(list: ArrayList<ConnServerEntity>?, onResult: (Boolean) -> Unit) {
        if (list.isNullOrEmpty()) {
            onResult(false)
            return
        }
        // Runs inside the launched coroutine once every batch has finished.
        val onPinged: (ArrayList<ConnServerEntity>) -> Unit = { sortedList ->
            sortedList.sortWith(CountryComparator())
            if (sortedList.isEmpty()) {
                onResult(false)
            } else {
                val loader = ServerListLoader(onResult)
                val copies = sortedList.map { e ->
                    val cfg = ServerConfig()
                    cfg.host = e.host
                    cfg.port = e.port
                    cfg.countryCode = e.countryCode
                    cfg.city = e.cityName
                    cfg.cityName = e.cityName
                    cfg.method = e.method
                    cfg.pwd = e.pwd
                    e to cfg
                }
                // Only the ServerConfig half of each pair reaches the loader.
                loader(ArrayList(copies.map { it.second }))
            }
        }
        GlobalScope.launch {
            // onEach is null, so servers are not reported one by one.
            val batch = PingBatch(list, 1, onPinged, null)
            batch.run(this)
        }
    }
}
