package app.ads

import app.ads.admob.AdLoaderBase
import app.ads.base.AdRequestTracker
import app.ads.callback.AdHolder
import com.google.android.gms.ads.AdView

/** Runs when a banner has loaded: the loader takes its view and is handed on. */
class BanViewHandler(
    private val pos: String,
    private val adLoader: AdLoaderBase,
    private val adView: AdView,
    private val adCallback: (AdHolder?, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        AdRequestTracker.finish(pos)
        adLoader.adView = adView
        adCallback(adLoader, "")
    }
}
