/*
 * Checks ad loading through AdManager, using a Result callback that records the ad handed out or
 * the error reason. The tests cover handing out cached ads by rank, falling through failing ids
 * listed in the ads.fail.ids system property, refusals for a request in flight, an unknown
 * position or a VIP user, falling back to a saved config, and how NativeAdView wraps and fills its
 * children.
 */
package app

import android.os.Looper
import android.widget.TextView
import app.ads.AdManager
import app.ads.admob.AdmobNativeAd
import app.ads.base.AdBase
import app.ads.base.AdRequestTracker
import app.ads.callback.AdCallback
import app.ads.callback.AdHolder
import app.ads.format.AdLoadFailure
import app.ads.model.AdIdConfig
import app.config.AppConfig
import app.config.ConfigStore
import com.tools.free.fast.privatemaster.earning.NativeAdView
import host.AppTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AdManagerTest : AppTest() {
    private class Result : AdCallback() {
        var ad: AdHolder? = null
        var error: String? = null

        override fun loaded(ad: AdHolder?) {
            this.ad = ad
        }

        override fun error(reason: String) {
            error = reason
        }
    }

    /**
     * Starts a load and returns the callback at once; the answer may come later, so tests wait
     * with Host.waitUntil before reading ad or error.
     */
    private fun load(pos: String, cacheOnly: Boolean = false) = Result().also { AdManager.loadAd(Host.app, pos, it, cacheOnly) }

    @Test
    fun preloadFillsTheCacheAndTheHighestRankIsHandedOutFirst() {
        AdManager.preloadAd(Host.app, "start")
        Host.idle()
        AdManager.cacheAd("start", AdHolder("start", AdIdConfig("admob", "ins", "low", 1)))
        AdManager.cacheAd("start", AdHolder("start", AdIdConfig("admob", "ins", "top", 20)))
        // After the preload, the cache holds start-ins-high plus the two holders cached here, and
        // loads hand them out by rank: top (20) first, low (1) last, so start-ins-high ranks
        // between them. A fourth, cache-only load then finds nothing.
        assertEquals(listOf("top", "start-ins-high", "low"), List(3) { load("start").ad!!.base.id })
        assertEquals("No Cache", load("start", cacheOnly = true).error)
    }

    @Test
    fun failingIdFallsThroughToTheNextAndAllFailingEndsInAnError() {
        // With the high id failing, the load falls to start-ins-low; the holder it gets is still
        // expected to be an AdLoadFailure.
        System.setProperty("ads.fail.ids", "start-ins-high")
        val result = load("start")
        Host.waitUntil { result.ad != null }
        assertEquals("start-ins-low", result.ad!!.base.id)
        assertTrue(result.ad is AdLoadFailure)
        System.setProperty("ads.fail.ids", "start-ins-high,start-ins-low")
        val failed = load("start")
        Host.waitUntil { failed.error != null }
        assertEquals("No ids config", failed.error)
        // Once every id has failed, no request may stay tracked.
        assertTrue(AdRequestTracker.requests.isEmpty())
    }

    @Test
    fun vipInFlightAndUnknownPositionsGetErrors() {
        val first = load("home")
        // Running one main-looper task starts the first home request, so a second home load while
        // it runs is refused.
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertEquals("ad is requesting", load("home").error)
        Host.waitUntil { first.ad != null }
        assertEquals("Config is null", load("nowhere").error)
        AppConfig.isVip = true
        assertEquals("VipUser", load("home").error)
    }

    @Test
    fun savedConfigIsUsedWhenNoneIsParsed() {
        ConfigStore.settings.putString("ad_config", """{"saved": [{"sourceName": "admob", "type": "nav", "id": "saved-nav", "rank": 1}]}""")
        // Clearing the parsed configs forces the lookup to fall back to the JSON saved under
        // ad_config in ConfigStore.settings.
        synchronized(AdBase.configs) { AdBase.configs.clear() }
        val result = load("saved")
        Host.waitUntil { result.ad != null }
        assertEquals("saved-nav", result.ad!!.base.id)
    }

    @Test
    fun nativeAdViewWrapsItsChildrenInOrderAndFillsThem() {
        val view = NativeAdView(Host.app)
        val headline = TextView(Host.app).apply { id = 1 }
        val body = TextView(Host.app).apply { id = 2 }
        view.addView(headline)
        view.addView(body)
        val result = load("report")
        Host.waitUntil { result.ad != null }
        val ad = result.ad as AdmobNativeAd
        view.setAd(ad)
        // Setting the same ad twice must still leave exactly one Google NativeAdView wrapper,
        // holding the original children in their order.
        view.setAd(ad)
        val wrapper = view.getChildAt(0) as com.google.android.gms.ads.nativead.NativeAdView
        assertEquals(1, view.childCount)
        assertEquals(listOf(headline, body), List(wrapper.childCount) { wrapper.getChildAt(it) })
        view.bindHeadlineView(1)
        assertEquals("Ad: report-nav", headline.text)
        assertSame(headline, wrapper.headlineView)
        var shown = false
        ad.bindShowHandler { shown = true }
        // recordImpression must reach the show handler bound on the ad.
        view.recordImpression()
        assertTrue(shown)
    }
}
