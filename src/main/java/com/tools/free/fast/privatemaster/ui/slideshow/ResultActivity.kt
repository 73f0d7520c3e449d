package com.tools.free.fast.privatemaster.ui.slideshow

import app.ads.core.NativeAd
import app.ads.AdManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.google.android.gms.ads.nativead.MediaView
import com.tools.free.fast.mylibs.BaseActivity
import com.tools.free.fast.privatemaster.App
import com.tools.free.fast.privatemaster.earning.NativeAdView
import com.tools.free.fast.privatemaster.ui.home.MainActivity
import app.vpn.connection.ConnectionHub
import databinding.NavMainBinding
import databinding.ResultAdBinding
import databinding.ResultBinding
import util.CountryFlags
import pages.AdCallback
import pages.CloseClickListener

/**
 * Shows the connection result. The status text and icon come from the "is_connect" extra, the flag
 * and name come from the current server, and a native ad loads for the "report" slot.
 */
class ResultActivity : BaseActivity<ResultBinding>() {
    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Released in onDestroy when non-null.
     */
    var nativeAd: NativeAd? = null

    /**
     * Outer views are tracked in `id` and the ad layout's children in `adId`. A missing ad child
     * throws with `adId`, resolved against adView's resources. Any other missing view reaches the
     * final throw.
     */
    override fun createBinding(): ResultBinding {
        val view = layoutInflater.inflate(2131492894, null, false)
        var id = 2131296333
        val navView = ViewBindings.findChildViewById<View>(view, 2131296333)
        // A missing view in the outer layout leaves this block and fails below.
        run missing@{
            if (navView != null) {
                // The nav view must be bindable as NavMainBinding; bind() is called as soon as the
                // view is found.
                val navMain = NavMainBinding.bind(navView)
                id = 2131296515
                val closeButton = ViewBindings.findChildViewById<ImageView>(view, 2131296515)
                if (closeButton != null) {
                    id = 2131296520
                    val countryFlag = ViewBindings.findChildViewById<ImageView>(view, 2131296520)
                    if (countryFlag != null) {
                        id = 2131296523
                        val statusIcon = ViewBindings.findChildViewById<ImageView>(view, 2131296523)
                        if (statusIcon != null) {
                            id = 2131296635
                            val adView = ViewBindings.findChildViewById<View>(view, 2131296635)
                            if (adView != null) {
                                var adId = 2131296328
                                val adFrame = ViewBindings.findChildViewById<FrameLayout>(adView, 2131296328)
                                if (adFrame != null) {
                                    // Cast only after adFrame is found. It throws
                                    // ClassCastException if this view is not a NativeAdView.
                                    val nativeAdView = adView as NativeAdView
                                    adId = 2131296330
                                    val adHeadline = ViewBindings.findChildViewById<TextView>(adView, 2131296330)
                                    if (adHeadline != null) {
                                        adId = 2131296331
                                        val adBody = ViewBindings.findChildViewById<TextView>(adView, 2131296331)
                                        if (adBody != null) {
                                            adId = 2131296332
                                            val adCallToAction = ViewBindings.findChildViewById<TextView>(adView, 2131296332)
                                            if (adCallToAction != null) {
                                                adId = 2131296334
                                                val adIcon = ViewBindings.findChildViewById<ImageView>(adView, 2131296334)
                                                if (adIcon != null) {
                                                    adId = 2131296335
                                                    val adAdvertiser = ViewBindings.findChildViewById<TextView>(adView, 2131296335)
                                                    if (adAdvertiser != null) {
                                                        adId = 2131296362
                                                        val adDivider = ViewBindings.findChildViewById<View>(adView, 2131296362)
                                                        if (adDivider != null) {
                                                            adId = 2131296548
                                                            val adMediaFrame = ViewBindings.findChildViewById<FrameLayout>(adView, 2131296548)
                                                            if (adMediaFrame != null) {
                                                                adId = 2131296589
                                                                val adMedia = ViewBindings.findChildViewById<MediaView>(adView, 2131296589)
                                                                if (adMedia != null) {
                                                                    adId = 2131296590
                                                                    val facebookMedia = ViewBindings.findChildViewById<com.facebook.ads.MediaView>(adView,
                                                                        2131296590)
                                                                    if (facebookMedia != null) {
                                                                        adId = 2131296850
                                                                        val adBottomView = ViewBindings.findChildViewById<View>(adView, 2131296850)
                                                                        if (adBottomView != null) {
                                                                            // nativeAdView is passed both as the binding's root
                                                                            // and as its ad view.
                                                                            val adBinding = ResultAdBinding(nativeAdView, adFrame, nativeAdView, adHeadline,
                                                                                adBody, adCallToAction, adIcon, adAdvertiser, adDivider,
                                                                                adMediaFrame, adMedia, facebookMedia, adBottomView)
                                                                            // With the ad binding complete, the remaining outer
                                                                            // lookups report failures through `id` again.
                                                                            id = 2131296831
                                                                            val serverName = ViewBindings.findChildViewById<TextView>(view,
                                                                                2131296831)
                                                                            if (serverName != null) {
                                                                                id = 2131296838
                                                                                val statusText = ViewBindings.findChildViewById<TextView>(view,
                                                                                    2131296838)
                                                                                if (statusText != null) {
                                                                                    id = 2131296849
                                                                                    val statusBarView = ViewBindings.findChildViewById<View>(view, 2131296849)
                                                                                    if (statusBarView != null) {
                                                                                        id = 2131296851
                                                                                        val bottomView = ViewBindings.findChildViewById<View>(view, 2131296851)
                                                                                        if (bottomView != null) {
                                                                                            return ResultBinding(view as ConstraintLayout, navMain,
                                                                                                closeButton, countryFlag, statusIcon, adBinding, serverName, statusText,
                                                                                                statusBarView, bottomView)
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                            // Leaving the labelled block skips the ad-specific
                                                                            // throw, so the failure names the outer `id`.
                                                                            return@missing
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Reached only when one of the ad layout's children is missing.
                                val adResourceName = adView.resources.getResourceName(adId)
                                throw NullPointerException("Missing required view with ID: " + adResourceName)
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun getStatusBarColor(): Int = Color.parseColor("#6666CC")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set as soon as this screen is created, before any ad loads.
        MainActivity.adRefreshRequested.set(true)
        binding.closeButton.setOnClickListener(CloseClickListener(this))
        // A missing extra defaults to true, so the screen then shows the connected state.
        val isConnected = intent.getBooleanExtra("is_connect", true)
        if (isConnected) {
            binding.statusText.text = "Connected"
            binding.statusText.setTextColor(Color.parseColor("#32B16C"))
            binding.statusIcon.setImageResource(2131623946)
        } else {
            binding.statusText.text = "Connection Lost"
            binding.statusText.setTextColor(Color.parseColor("#E66045"))
            binding.statusIcon.setImageResource(2131623947)
        }
        // With no current server, the flag and name keep whatever the layout shows.
        val server = ConnectionHub.currentServer()
        if (server != null) {
            binding.countryFlag.setImageResource(CountryFlags.getFlagRes(server.countryCode))
            binding.serverName.text = server.name
        }
        val adCallback = AdCallback(this)
        // AdCallback gets this activity. The ad is requested from the application instance with
        // preloading on.
        AdManager.loadAd2(App.instance, "report", adCallback)
    }

    override fun onDestroy() {
        // A local copy keeps the null check and release() on the same value.
        val ad = nativeAd
        if (ad != null) {
            ad.release()
        }
        super.onDestroy()
    }
}
