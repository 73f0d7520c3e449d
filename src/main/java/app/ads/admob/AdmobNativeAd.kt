/*
 * Holds an AdMob native ad for the app's native view. NativeLoadListener stores the loaded ad in
 * nativeAd. The bind methods register the app's views with the NativeAdView passed as parent, and
 * showAdLayout attaches the ad to that wrapper. HolderAdListener turns the network's events into
 * the holder's handlers and is also used by AdLoaderBase for banners.
 */
package app.ads.admob

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.ads.callback.AdHolder
import app.ads.core.NativeAd
import app.ads.model.AdIdConfig
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView

/** An AdMob native ad; parent is the NativeAdView wrapper that the app's NativeAdView adds. */
class AdmobNativeAd(pos: String, config: AdIdConfig) : NativeAd(pos, config) {
    /** Gets the failure message when the load fails. */
    var failHandler: ((String) -> Unit)? = null

    /**
     * Stays null until NativeLoadListener stores the ad, so a bind before then sets null text.
     */
    var nativeAd: com.google.android.gms.ads.nativead.NativeAd? = null

    /**
     * A failed load reaches failHandler only if it has been set; otherwise the message is dropped.
     */
    val adListener = HolderAdListener(this) { failHandler?.invoke(it) }

    override fun release() {
        nativeAd?.destroy()
    }

    /**
     * Throws ClassCastException when parent is not a NativeAdView, so every bind needs the wrapper
     * view.
     */
    private fun wrapper(parent: View) = parent as NativeAdView

    override fun bindIconView(parent: View, view: View) {
        wrapper(parent).iconView = view
    }

    override fun bindBodyView(parent: View, view: View) {
        (view as TextView).text = nativeAd?.body
        wrapper(parent).bodyView = view
    }

    override fun bindImageView(parent: View, view: View) {
        wrapper(parent).imageView = view
    }

    override fun bindMediaView(parent: View, view: View) {
        wrapper(parent).mediaView = view as MediaView
    }

    override fun bindHeadlineView(parent: View, view: View) {
        (view as TextView).text = nativeAd?.headline
        wrapper(parent).headlineView = view
    }

    /**
     * Setting nativeAd on the wrapper attaches the ad to the asset views registered so far, so the
     * bind calls come first. layout is not read.
     */
    override fun showAdLayout(context: Context, parent: View, layout: FrameLayout) {
        wrapper(parent).nativeAd = nativeAd
    }

    /**
     * The impression is reported by calling the listener directly, so onShow runs whenever the app
     * records one.
     */
    override fun recordImpression(parent: View) {
        adListener.onAdImpression()
    }
}

/** Turns the network's events into the holder's handlers; a failed load goes to onFailed. */
class HolderAdListener(private val holder: AdHolder, private val onFailed: (String) -> Unit) : AdListener() {
    /** Runs when a banner has loaded. */
    var onLoaded: (() -> Unit)? = null

    override fun onAdLoaded() {
        onLoaded?.invoke()
    }

    override fun onAdFailedToLoad(error: LoadAdError) = onFailed(error.message)

    override fun onAdImpression() {
        holder.onShow?.invoke()
    }

    /**
     * A click runs onLoad, which AdCallback treats as "clicked".
     */
    override fun onAdClicked() {
        holder.onLoad?.invoke()
    }

    override fun onAdClosed() {
        holder.onClose?.invoke()
    }
}
