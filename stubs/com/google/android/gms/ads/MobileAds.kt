// Stand-in for Google Mobile Ads (an ad service, not rebuilt here). Every load answers on the main
// looper with a plain ad through the real callback types; the ad unit ids listed, comma-separated,
// in the system property "ads.fail.ids" fail to load instead, so a waterfall's failure path runs.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {
    }

    internal fun answer(adUnitId: String, onLoaded: () -> Unit, onFailed: (LoadAdError) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (adUnitId in System.getProperty("ads.fail.ids", "").split(",")) {
                onFailed(LoadAdError(3, "No fill for $adUnitId"))
            } else {
                onLoaded()
            }
        }
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
    open fun onAdClicked() {}
}

/** A banner: shows its unit id once loaded. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId = ""
    var adListener: AdListener? = null
    private var adSize: AdSize? = null

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun loadAd(request: AdRequest) {
        MobileAds.answer(adUnitId, {
            removeAllViews()
            addView(TextView(context).apply { text = "Ad: $adUnitId" })
            adListener?.onAdLoaded()
        }, { adListener?.onAdFailedToLoad(it) })
    }
}

/** Common part of interstitial and rewarded ads: each shows once, in AdActivity. */
abstract class FullScreenAd internal constructor(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var shown = false

    internal fun open(activity: Activity, onClosed: () -> Unit) {
        if (shown) {
            fullScreenContentCallback?.onAdFailedToShowFullScreenContent(AdError(1, "The ad has already been shown."))
            return
        }
        shown = true
        AdActivity.showing = this
        AdActivity.onClosed = onClosed
        activity.startActivity(Intent(activity, AdActivity::class.java))
    }
}

/** The full-screen ad screen: a label and a close button; closing it dismisses the ad. */
class AdActivity : Activity() {
    private var ad: FullScreenAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ad = showing
        showing = null
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = "Ad: ${ad?.adUnitId}" })
            addView(Button(context).apply {
                text = "Close"
                setOnClickListener { finish() }
            })
        })
        ad?.fullScreenContentCallback?.onAdShowedFullScreenContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        val closed = onClosed
        onClosed = null
        closed?.invoke()
        ad?.fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    companion object {
        internal var showing: FullScreenAd? = null
        internal var onClosed: (() -> Unit)? = null
    }
}

class RewardItem(val amount: Int, val type: String)

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(item: RewardItem)
}
