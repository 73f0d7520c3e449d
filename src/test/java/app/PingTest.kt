/*
 * Tests pinging servers and picking one by the country table in ProxyConfigStore.instance. The
 * store is a single instance, so each test first resets its table and json. The cases are a
 * country-code entry leading to that country, a longer entry matched as a host, exactly one pick
 * when there is no table, and reading the ping average.
 */
package app

import app.ping.PingOutputReader
import app.ping.PingStream
import app.ping.ServerListLoader
import app.ping.ServerTester
import app.vpn.connection.ConnectionHub
import b4.ServerConfig
import com.tools.free.fast.privatemaster.ui.server.ConnServerEntity
import config.ProxyConfigStore
import host.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.atomic.AtomicInteger

class PingTest : AppTest() {
    private val store = ProxyConfigStore.instance

    /**
     * Clears under the table's own lock, the one snapshot takes, then sets the json for the next
     * parse.
     */
    private fun table(json: String?) {
        synchronized(store.table) { store.table.clear() }
        store.json = json
    }

    private fun server(country: String, host: String) = ConnServerEntity(isAuto = false, countryCode = country, cityName = "$country city", host = host)

    private fun profile(country: String, host: String) = ServerConfig().apply { countryCode = country; this.host = host }

    @Test
    fun pingingMeasuresTheServersAndPicksOneByTheCountryTable() {
        // A user in the US is sent to servers coded de, so the German server must become current.
        table("""[{"US": ["de"]}]""")
        val servers = arrayListOf(server("US", "127.0.0.1"), server("DE", "127.0.0.1"))
        var picked: Boolean? = null
        ServerTester().pingServers(servers) { picked = it }
        // Waits without the host, which would start the VPN service that the pick asks for.
        val end = System.currentTimeMillis() + 10000
        while (picked == null && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(true, picked)
        assertTrue(servers.all { it.isComplete })
        assertEquals("DE", ConnectionHub.currentServer()!!.countryCode)
        var none: Boolean? = null
        // The assert runs straight away, so an empty list must be answered with false before
        // pingServers returns.
        ServerTester().pingServers(arrayListOf()) { none = it }
        assertEquals(false, none)
    }

    @Test
    fun longTableEntriesAreHostNames() {
        table("""[{"US": ["192.0.2.2"]}]""")
        ServerListLoader {}(arrayListOf(profile("US", "192.0.2.1"), profile("US", "192.0.2.2")))
        assertEquals("192.0.2.2", ConnectionHub.currentServer()!!.host)
    }

    @Test
    fun withoutATableOneRandomServerIsPickedOnlyOnce() {
        table(null)
        val picks = AtomicInteger()
        ServerListLoader { picks.incrementAndGet() }(arrayListOf(profile("US", "192.0.2.1")))
        // Waits past any later timeout pick, to show that the pick is answered only once.
        Thread.sleep(4500)
        assertEquals(1, picks.get())
    }

    @Test
    fun readerTakesTheWholeMillisecondsOfTheAverage() {
        val server = ConnServerEntity()
        val output = "64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.03 ms\nrtt min/avg/max/mdev = 12.345/23.456/34.567/1.000 ms\n"
        var reports = 0
        PingOutputReader(PingStream(output.byteInputStream(), "test", server)) { reports++ }.run()
        // The rtt line's average of 23.456 ms is kept as 23 whole milliseconds, and one report
        // comes from the whole output.
        assertEquals(23, server.delay)
        assertEquals(1, reports)
    }
}
