package app.ads.format

import android.app.Activity
import app.ads.callback.AdHolder
import app.ads.model.AdIdConfig
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * A loaded full-screen ad (interstitial or rewarded). display shows the network's ad with the
 * callback that turns its events into this holder's handlers.
 */
class AdLoadFailure(
    pos: String,
    base: AdIdConfig,
    private val display: (Activity, FullScreenContentCallback) -> Unit
) : AdHolder(pos, base) {
    private var shown = false

    /**
     * Shows the ad over activity and says whether it did; an ad shows once. Its close comes back
     * through onClose.
     */
    fun show(activity: Activity): Boolean {
        if (shown || activity.isFinishing) return false
        shown = true
        display(activity, object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                onShow?.invoke()
            }

            override fun onAdDismissedFullScreenContent() {
                onClose?.invoke()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                onDismiss?.invoke()
            }

            override fun onAdClicked() {
                onLoad?.invoke()
            }
        })
        return true
    }
}
