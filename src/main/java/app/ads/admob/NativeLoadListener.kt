package app.ads.admob

import app.ads.base.AdRequestTracker
import app.ads.callback.AdHolder
import com.google.android.gms.ads.nativead.NativeAd

/** Takes a loaded native ad into adLoader and hands adLoader on. */
class NativeLoadListener(
    private val pos: String,
    private val adLoader: AdmobNativeAd,
    private val adCallback: (AdHolder?, String) -> Unit
) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(ad: NativeAd) {
        AdRequestTracker.finish(pos)
        adLoader.nativeAd = ad
        adCallback(adLoader, "")
    }
}
