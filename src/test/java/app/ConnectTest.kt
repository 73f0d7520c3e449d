/*
 * Runs the connect flow from the main screen. Each toggle shows a connect ad and then the result
 * screen with its status, server name, flag and icon. The tests cover the automatic server chosen
 * through the served country table, a server picked from the list, and a connect that times out.
 * Disconnecting must take the main screen back to Stopped.
 */
package app

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.vpn.connection.ConnectionHub
import com.google.android.gms.ads.AdActivity
import com.tools.free.fast.privatemaster.R
import com.tools.free.fast.privatemaster.ui.home.MainActivity
import com.tools.free.fast.privatemaster.ui.server.ServersActivity
import com.tools.free.fast.privatemaster.ui.slideshow.ResultActivity
import host.AppTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ConnectTest : AppTest() {
    /** Connect (or disconnect), close the connect ad and return the result screen. */
    private fun toggle(main: MainActivity): ResultActivity {
        // The result screen is waited for only after the ad activity on top has been finished.
        main.binding.connectButton.performClick()
        Host.waitUntil { Host.top is AdActivity }
        Host.top!!.finish()
        Host.waitUntil { Host.top is ResultActivity }
        return Host.top as ResultActivity
    }

    private fun disconnect(main: MainActivity) {
        // Waits for the connection before leaving the result screen, so that the second toggle
        // disconnects rather than connecting again.
        Host.waitUntil { main.binding.stateText.text == "Connected" }
        Host.top!!.finish()
        Host.waitUntil { Host.top === main }
        val result = toggle(main)
        assertEquals("Connection Lost", result.binding.statusText.text)
        Host.waitUntil { main.binding.stateText.text == "Stopped" }
        assertEquals("Connect", main.binding.connectButton.text)
    }

    @Test
    fun connectsToTheAutomaticServerShowsTrafficAndDisconnects() {
        val main = mainScreen()
        val result = toggle(main)
        assertEquals("Connected", result.binding.statusText.text)
        // The served table sends a user in the US to a server in Germany.
        assertEquals("Frankfurt", result.binding.serverName.text)
        assertEquals(R.drawable.flag_de, shadowOf(result.binding.countryFlag.drawable).createdFromResId)
        assertEquals(R.mipmap.ic_connected, shadowOf(result.binding.statusIcon.drawable).createdFromResId)
        // Text starting with Up shows that the traffic counter is being updated while connected.
        Host.waitUntil { main.binding.trafficText.text.startsWith("Up ") }
        disconnect(main)
    }

    @Test
    fun connectsToTheServerPickedInTheList() {
        val main = mainScreen()
        main.binding.serverButton.performClick()
        Host.idle()
        val list = (Host.top as ServersActivity).binding.serverList
        // Waits for the three rows the list shows once its servers have loaded.
        Host.waitUntil { list.childCount == 3 }
        row(list, "US - New York").performClick()
        Host.waitUntil { Host.top === main }
        assertEquals("US - New York", main.binding.serverText.text)
        val result = toggle(main)
        assertEquals("New York", result.binding.serverName.text)
        // Checks the server held by ConnectionHub, not just the text on screen.
        assertEquals("US", ConnectionHub.currentServer()!!.countryCode)
        disconnect(main)
    }

    @Test
    fun connectThatTimesOutSaysSoAndStops() {
        val main = mainScreen()
        main.binding.connectButton.performClick()
        // The ten seconds pass on the main clock before the ping (real time) has answered.
        Host.idle(10_100)
        Host.waitUntil { Host.top is AdActivity }
        Host.top!!.finish()
        Host.waitUntil { Host.top === main }
        assertEquals("Connection failed", ShadowToast.getTextOfLatestToast())
        assertEquals("Stopped", main.binding.stateText.text)
        // The ping still picks a server later; that start is not carried out.
        Thread.sleep(1500)
        // Drops the recorded service starts, so the late one is not seen by later checks.
        shadowOf(Host.app).clearStartedServices()
    }

    companion object {
        /**
         * Finds the visible row whose tv_name text matches; first throws when no row matches.
         */
        fun row(list: RecyclerView, text: String): View = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.tv_name).text == text }
    }
}
