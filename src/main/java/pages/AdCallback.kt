package pages

import app.ads.callback.AdHolder
import app.ads.core.NativeAd
import com.tools.free.fast.privatemaster.R
import com.tools.free.fast.privatemaster.ui.slideshow.ResultActivity

/** Shows the loaded native ad in the result screen's ad view and keeps it in activity.nativeAd. */
class AdCallback(private val activity: ResultActivity) : app.ads.callback.AdCallback() {
    override fun loaded(ad: AdHolder?) {
        if (ad !is NativeAd || activity.isDestroyed) return
        activity.nativeAd = ad
        activity.binding.adBinding.nativeAdView.apply {
            setAd(ad)
            bindHeadlineView(R.id.ad_headline)
            bindBodyView(R.id.ad_body)
            bindIconView(R.id.ad_icon)
            bindMediaView(R.id.ad_media, R.id.fb_media)
            showAdLayout(R.id.ad_frame)
            recordImpression()
        }
    }
}
