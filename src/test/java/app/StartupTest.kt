/*
 * Checks what the app does at start and around the splash screen, driving it through Host, which
 * runs the main looper, starts the activities the app starts and keeps them in Host.stack. The
 * first two tests read state that the app's start-up set up. The rest launch from the launcher
 * activity and wait for the splash to hand over to AdActivity or MainActivity. Each of those ends
 * by asserting that only one screen is left on the stack.
 */
package app

import app.ads.base.AdBase
import app.config.AppConfig
import app.config.ConfigStore
import app.serverlist.ServerListLoader
import app.vpn.connection.ConnectionHub
import com.google.android.gms.ads.AdActivity
import com.tools.free.fast.privatemaster.ui.SplashActivity
import com.tools.free.fast.privatemaster.ui.home.MainActivity
import host.AppTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import rules.RuleFiles

class StartupTest : AppTest() {
    @Test
    fun startUpSetsUpTheConnectionCoreAdsBillingAndServers() {
        assertTrue(ConnectionHub.path.exists())
        assertEquals(MainActivity::class, ConnectionHub.mainActivityClass.activityClass)
        val channels = ConnectionHub.notificationManager.notificationChannels.map { it.id }.sorted()
        assertEquals(listOf("service-proxy", "service-transproxy", "service-vpn"), channels)
        assertEquals(listOf("connect", "home", "report", "start", "tool"), AdBase.configs.keys.sorted())
        assertTrue(ConfigStore.settings.getString("ad_config").contains("start-ins-high"))
        assertEquals(3, ServerListLoader.servers?.size)
        // getValue throws if there is no "month" entry and !! throws if its value is null, so this
        // line fails the test unless the monthly price was loaded.
        Host.app.appContainer.repository.billingDataSource.skuDetailsMap.getValue("month").value!!
    }

    @Test
    fun legacyRulesFileMovesOnceAndCrashesAreReported() {
        // The two-argument call gives the location the file is moved from. Calling onCreate a
        // second time runs the move on a file that exists.
        val old = RuleFiles.getFile("custom-rules-user", Host.app).apply { writeText("rules") }
        Host.app.onCreate()
        assertEquals("rules", RuleFiles.getFile("custom-rules-user").readText())
        assertFalse(old.exists())
        Host.app.handleError(IllegalStateException("boom"))
        // The app's error handler must log the throwable under the Crashlytics tag for this to
        // pass.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").any { it.throwable?.message == "boom" })
    }

    @Test
    fun splashShowsTheStartAdAndItsCloseOpensTheMainScreen() {
        mainScreen()
        // The splash has finished, so MainActivity is the only screen left.
        assertEquals(1, Host.stack.size)
    }

    @Test
    fun noAdsModeLeavesTheSplashAfterThreeSecondsWithoutAds() {
        // With settings enabled no ad is shown. The splash must still be on top at 2.8 s and gone
        // by 3.2 s, which brackets the three-second wait.
        AppConfig.settings.isEnabled = true
        Host.launch()
        Host.idle(2800)
        assertTrue(Host.top is SplashActivity)
        Host.idle(400)
        assertTrue(Host.top is MainActivity)
        assertEquals(1, Host.stack.size)
    }

    @Test
    fun failedStartAdLeavesTheSplashForTheMainScreen() {
        // Both start ad unit ids fail in the MobileAds stub, so the whole waterfall fails and the
        // splash still has to move on.
        System.setProperty("ads.fail.ids", "start-ins-high,start-ins-low")
        Host.launch()
        Host.waitUntil { Host.top is MainActivity }
        assertEquals(1, Host.stack.size)
    }

    @Test
    fun backFromBackgroundShowsTheStartAdAgainAndReturns() {
        mainScreen()
        val main = Host.stack.last()
        // Stopping and then restarting the main screen imitates leaving the app and coming back to
        // it.
        main.pause().stop()
        main.restart().resume()
        Host.idle(100)
        assertTrue(Host.top is SplashActivity)
        assertTrue(Host.top!!.intent.getBooleanExtra("is_resume", false))
        Host.waitUntil { Host.top is AdActivity }
        Host.top!!.finish()
        // Checked by identity: closing the ad must return to the same MainActivity instance, not a
        // new one.
        Host.waitUntil { Host.top === main.get() }
        assertEquals(1, Host.stack.size)
    }

    @Test
    fun adScreenLeftInBackgroundIsFinishedTwoSecondsLater() {
        Host.launch()
        Host.waitUntil { Host.top is AdActivity }
        val ad = Host.top!!
        Host.stack.last().pause().stop()
        // The looper is not run here; only real time passes. At 1.5 s the ad is still open, and
        // the loop then polls every 50 ms for up to 5 s more for it to finish.
        Thread.sleep(1500)
        assertFalse(ad.isFinishing)
        val end = System.currentTimeMillis() + 5000
        while (!ad.isFinishing && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(ad.isFinishing)
    }
}
