/*
 * Checks the server picker screen under Robolectric. Each test builds one ServersActivity through
 * the lazily created controller, waits in open until the list has rows attached, and then reads or
 * clicks those row views. The tests cover the sorted row contents, the VIP gate on picking a
 * server, the back button, and the fallback when the server document cannot be read.
 */
package app

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.config.AppConfig
import app.serverlist.ServerListLoader
import com.tools.free.fast.privatemaster.R
import com.tools.free.fast.privatemaster.ui.home.MainActivity
import com.tools.free.fast.privatemaster.ui.payment.BillingActivity
import com.tools.free.fast.privatemaster.ui.server.ConnServerEntity
import com.tools.free.fast.privatemaster.ui.server.ServersActivity
import host.AppTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ServerListTest : AppTest() {
    /**
     * Lazy, so the activity is built only when a test body first asks for it, and the same
     * controller is reused when a test pauses and resumes the screen.
     */
    private val controller by lazy { Robolectric.buildActivity(ServersActivity::class.java).setup() }

    private fun open(): ServersActivity {
        val screen = controller.get()
        // The list can fill only after the main looper runs, so this waits (20 s at most) until at
        // least one row is attached.
        Host.waitUntil { screen.binding.serverList.childCount > 0 }
        return screen
    }

    /**
     * Reads only the attached child views, not the adapter's items.
     */
    private fun rows(screen: ServersActivity) = (0 until screen.binding.serverList.childCount).map { screen.binding.serverList.getChildAt(it) }

    @Test
    fun showsTheServedListSortedWithFlagNameAndVipBadge() {
        val screen = open()
        val rows = rows(screen)
        assertEquals(listOf("DE - Frankfurt", "JP - Tokyo", "US - New York"), rows.map { it.findViewById<TextView>(R.id.tv_name).text })
        // Only the Tokyo row shows the VIP badge. The other rows use INVISIBLE, not GONE, so they
        // keep the badge's space.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), rows.map { it.findViewById<View>(R.id.iv_vip).visibility })
        assertEquals(R.drawable.flag_de, shadowOf(rows[0].findViewById<ImageView>(R.id.iv_flag).drawable).createdFromResId)
        assertEquals(View.GONE, screen.binding.overlay.visibility)
    }

    @Test
    fun pickReturnsTheServerAndVipServerNeedsVip() {
        val screen = open()
        // Without VIP, clicking the VIP row starts BillingActivity and leaves the picker open.
        rows(screen)[1].performClick()
        assertEquals(BillingActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(!screen.isFinishing)
        AppConfig.isVip = true
        // The pause and resume come after isVip is set, so the second click runs with VIP on and
        // returns the server.
        controller.pause().resume()
        rows(screen)[1].performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val picked = shadowOf(screen).resultIntent.getSerializableExtra("server_key") as ConnServerEntity
        assertEquals("Tokyo", picked.cityName)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun backButtonClosesAndAsksForAnAdReload() {
        MainActivity.needsAdReload = false
        val screen = open()
        screen.binding.backButton.performClick()
        assertTrue(screen.isFinishing)
        assertTrue(MainActivity.needsAdReload)
    }

    @Test
    fun unreadableServerDocumentFallsBackToTheBuiltInList() {
        // Clearing firestore.dir makes the server document unreadable; the old value is put back
        // in finally so later tests load servers again.
        val dir = System.clearProperty("firestore.dir")
        try {
            ServerListLoader.servers = null
            val screen = open()
            assertTrue(screen.adapter.items.isNotEmpty())
            // The built-in list fills the adapter without being stored in
            // ServerListLoader.servers, which stays null.
            assertEquals(null, ServerListLoader.servers)
        } finally {
            System.setProperty("firestore.dir", dir)
        }
    }
}
