package config

import kotlinx.coroutines.delay
import java.util.concurrent.atomic.AtomicBoolean

/** The server table from the server document's ptr field. */
class ProxyConfigStore {
    /** The decoded ptr string: a JSON array of objects, each one key -> an array of strings. */
    @Volatile
    var json: String? = null

    /** Key (the user's country) -> the country codes or host names to connect to. */
    val table = HashMap<String, MutableList<String>>()

    /** Set by whoever answers a pick first: the parse of json, or fetch once its time is up. */
    val ready = AtomicBoolean(false)

    /** A copy of the list for country, or null when the table has none. */
    fun snapshot(country: String): MutableList<String>? = synchronized(table) { table[country]?.toMutableList() }

    /** After timeoutMs, answers action with the table's list unless the pick was answered already. */
    suspend fun fetch(timeoutMs: Long, action: (MutableList<String>?) -> Unit, country: String) {
        delay(timeoutMs)
        if (!ready.getAndSet(true)) action(snapshot(country))
    }

    companion object {
        val instance = ProxyConfigStore()
    }
}
