/*
 * Checks the screens reached from the main screen through Robolectric: the result screen for a
 * lost connection with its report ad, the subscription and privacy web pages, the rate dialog that
 * opens the store listing, and the three tabs showing their view models' text.
 */
package app

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.tools.free.fast.privatemaster.R
import com.tools.free.fast.privatemaster.ui.home.MainActivity
import com.tools.free.fast.privatemaster.ui.payment.BillingActivity
import com.tools.free.fast.privatemaster.ui.slideshow.ResultActivity
import com.tools.free.fast.privatemaster.ui.slideshow.WebActivity
import host.AppTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ScreensTest : AppTest() {
    @Test
    fun resultScreenShowsConnectionLostWithTheReportAdAndCloses() {
        // is_connect false makes the result screen show the lost-connection state and its icon.
        val intent = Intent(Host.app, ResultActivity::class.java).putExtra("is_connect", false)
        val screen = Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
        assertEquals("Connection Lost", screen.binding.statusText.text)
        assertEquals(R.mipmap.ic_disconnected, shadowOf(screen.binding.statusIcon.drawable).createdFromResId)
        // The report ad loads later and its callback stores it in nativeAd, so waiting on that
        // field means the ad has been bound.
        Host.waitUntil { screen.nativeAd != null }
        val ad = screen.binding.adBinding
        assertEquals(View.VISIBLE, ad.adFrame.visibility)
        assertEquals("Ad: report-nav", ad.adHeadline.text)
        // The first child of the ad view is Google's NativeAdView wrapper, which setAd puts there.
        assertTrue(ad.nativeAdView.getChildAt(0) is com.google.android.gms.ads.nativead.NativeAdView)
        // Showing the result screen must flag the main screen to refresh its ad.
        assertTrue(MainActivity.adRefreshRequested.get())
        screen.binding.closeButton.performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun mainScreenOpensTheSubscriptionScreenAndTheWebPage() {
        val main = mainScreen()
        main.binding.vipButton.performClick()
        Host.idle()
        assertTrue(Host.top is BillingActivity)
        // Backing out of the subscription screen returns to main before the web button is tried.
        Host.top!!.onBackPressed()
        Host.idle()
        main.binding.webButton.performClick()
        Host.idle()
        val web = Host.top as WebActivity
        // lastLoadedUrl shows that the web view loaded the privacy URL string.
        assertEquals(main.getString(R.string.privacy_url), shadowOf(web.binding.web).lastLoadedUrl)
        web.binding.backButton.performClick()
        Host.idle()
        assertTrue(Host.top === main)
    }

    @Test
    fun rateDialogOpensTheStorePageAndCloses() {
        val main = mainScreen()
        main.binding.rateButton.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val found = ArrayList<View>()
        // Finds the Rate now button by its text inside the dialog's window; single fails unless
        // exactly one view matches.
        dialog.window!!.decorView.findViewsWithText(found, "Rate now", View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()
        assertFalse(dialog.isShowing)
        // The store page opens as an ACTION_VIEW intent on the app's Play listing.
        val store = shadowOf(Host.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.tools.free.fast.privatemaster", store.dataString)
    }

    @Test
    fun homeGalleryAndSlideshowShowTheirText() {
        val main = mainScreen()
        for ((tab, text) in listOf(main.binding.homeTab to "This is home Fragment", main.binding.galleryTab to "This is gallery Fragment",
            main.binding.slideshowTab to "This is slideshow Fragment")) {
            tab.performClick()
            // Idles 100 ms so that the fragment change and its text are applied before the
            // container's texts are read.
            Host.idle(100)
            assertTrue(text, Host.texts(main.findViewById(R.id.fragment_container)) == listOf(text))
        }
    }
}
