/*
 * Turns an interstitial load into one result for adCallback. On success the position is freed in
 * AdRequestTracker and a full-screen holder is handed on; that holder shows the ad later through
 * its display lambda. On failure, BanCloseHandler frees the position and hands on null with the
 * error message. fullScreenHolder is shared with RewardLoadListener and connects the holder's four
 * handlers to the listener.
 */
package app.ads

import android.app.Activity
import app.ads.base.AdRequestTracker
import app.ads.callback.AdCallback
import app.ads.callback.AdHolder
import app.ads.format.AdLoadFailure
import app.ads.model.AdIdConfig
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/** Hands on a loaded interstitial as an AdLoadFailure whose events go to listener. */
class InsLoadListener(
    private val pos: String,
    private val adCallback: (AdHolder?, String) -> Unit,
    private val config: AdIdConfig,
    private val listener: AdCallback
) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        AdRequestTracker.finish(pos)
        // Nothing is shown here. The lambda runs only when AdLoadFailure.show is called, and it
        // sets the callback before show so the first events reach the holder.
        adCallback(fullScreenHolder(pos, config, listener) { activity, callback ->
            ad.fullScreenContentCallback = callback
            ad.show(activity)
        }, "")
    }

    override fun onAdFailedToLoad(error: LoadAdError) = BanCloseHandler(pos, adCallback)(error.message)
}

/** A full-screen ad holder whose events go to listener's matching methods. */
fun fullScreenHolder(
    pos: String, config: AdIdConfig, listener: AdCallback,
    display: (Activity, FullScreenContentCallback) -> Unit
) = AdLoadFailure(pos, config, display).apply {
    // A failed show (onDismiss) goes to dismiss, a click (onLoad) goes to load, the show event
    // goes through ImpressionRelay, and a close by the user goes to close.
    bindDismissHandler(BanLoadHandler(listener))
    bindLoadHandler(BanFailHandler(listener))
    bindShowHandler(ImpressionRelay(listener))
    bindCloseHandler { listener.close() }
}
