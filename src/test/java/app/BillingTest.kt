/*
 * Drives BillingActivity against the test BillingClient. The first test checks the prices shown
 * and that each buy button logs an unpaid flow for its sku without making the user VIP. The second
 * checks that an owned subscription turns VIP on, which blocks ads, and that the state saved in
 * LocalStore restores VIP for a new repository.
 */
package app

import app.ads.AdManager
import app.ads.callback.AdCallback
import app.config.AppConfig
import com.android.billingclient.api.BillingClient
import com.tools.free.fast.privatemaster.R
import com.tools.free.fast.privatemaster.payment.TrivialDriveRepository
import com.tools.free.fast.privatemaster.ui.payment.BillingActivity
import host.AppTest
import host.Host
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog
import storage.LocalStore

class BillingTest : AppTest() {
    /**
     * Lazy, so the activity is built and set up only when a test first uses it.
     */
    private val controller by lazy { Robolectric.buildActivity(BillingActivity::class.java).setup() }

    @Test
    fun showsPricesAndBuyButtonsStartTheFlowUnpaid() {
        val screen = controller.get()
        assertEquals("$4.99 /month", screen.binding.monthPrice.text)
        assertEquals("$39.99 /year", screen.binding.yearPrice.text)
        assertEquals("Monthly subscription for $6.99", screen.binding.threeDayDescription.text)
        // Each button's log line names the sku its flow started for; the test button starts
        // month_3day.
        for ((button, sku) in listOf(R.id.month_button to "month", R.id.year_button to "year", R.id.test_button to "month_3day")) {
            screen.findViewById<android.view.View>(button).performClick()
            Host.waitUntil { ShadowLog.getLogsForTag("BillingClient").any { it.msg == "Billing flow for $sku: not paid" } }
        }
        // Lets late work settle before checking that no unpaid flow set VIP.
        Host.idle(100)
        assertFalse(AppConfig.isVip)
        screen.binding.closeButton.performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun ownedSubscriptionMakesVipAndSurvivesARestart() {
        BillingClient.testPurchases.add("year")
        // The pause and resume must bring the owned year subscription into effect; the test then
        // waits for VIP.
        controller.pause().resume()
        Host.waitUntil { AppConfig.isVip }
        var error = ""
        AdManager.loadAd(Host.app, "home", object : AdCallback() {
            override fun error(reason: String) {
                error = reason
            }
        })
        assertEquals("VipUser", error)
        val dataSource = Host.app.appContainer.repository.billingDataSource
        // Waits until VIP has been written to the Room store, since the restart below depends on
        // it.
        Host.waitUntil { runBlocking { LocalStore(Host.app).isVip() } }
        // A new start reads the saved state before the store has answered.
        AppConfig.isVip = false
        // With VIP and the owned skus cleared, only the saved state remains, so a new repository
        // that sets VIP shows it read LocalStore.
        dataSource.ownedSkus.value = null
        TrivialDriveRepository(dataSource, LocalStore(Host.app), GlobalScope)
        Host.waitUntil { AppConfig.isVip }
    }
}
