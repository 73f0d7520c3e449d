/*
 * Follows the same path as InsLoadListener, but for a rewarded ad. Success frees the position and
 * hands on a holder from fullScreenHolder. Failure goes through BanCloseHandler with the error
 * message.
 */
package app.ads

import app.ads.base.AdRequestTracker
import app.ads.callback.AdCallback
import app.ads.callback.AdHolder
import app.ads.model.AdIdConfig
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/** Hands on a loaded rewarded ad as an AdLoadFailure whose events go to listener. */
class RewardLoadListener(
    private val pos: String,
    private val adCallback: (AdHolder?, String) -> Unit,
    private val config: AdIdConfig,
    private val listener: AdCallback
) : RewardedAdLoadCallback() {
    override fun onAdLoaded(ad: RewardedAd) {
        AdRequestTracker.finish(pos)
        adCallback(fullScreenHolder(pos, config, listener) { activity, callback ->
            ad.fullScreenContentCallback = callback
            // The reward listener is empty, so only the full-screen events travel on through
            // callback.
            ad.show(activity) {}
        }, "")
    }

    override fun onAdFailedToLoad(error: LoadAdError) = BanCloseHandler(pos, adCallback)(error.message)
}
