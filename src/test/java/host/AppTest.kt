package host

import app.ads.AdManager
import app.ads.base.AdRequestTracker
import app.config.AppConfig
import app.serverlist.ServerListLoader
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.AdActivity
import com.tools.free.fast.privatemaster.ui.home.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Runs in the host with the app started; puts back the process-wide state that a test may change. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun settle() {
        Host.stack.clear()
        Host.idle()
    }

    /** Starts the app and closes the start ad, as a user reaches the main screen. */
    protected fun mainScreen(): MainActivity {
        Host.launch()
        Host.waitUntil { Host.top is AdActivity }
        Host.top!!.finish()
        Host.waitUntil { Host.top is MainActivity }
        return Host.top as MainActivity
    }

    @After
    fun reset() {
        AppConfig.isVip = false
        AppConfig.settings.isEnabled = false
        AppConfig.resumeDisabled = false
        BillingClient.testPurchases.clear()
        System.clearProperty("ads.fail.ids")
        ServerListLoader.servers = null
        synchronized(AdRequestTracker) { AdRequestTracker.requests.clear() }
        for (pos in listOf("start", "connect", "home", "report", "tool")) while (AdManager.takeCachedAd(pos) != null) Unit
    }
}
