/*
 * Reports the result of a connection attempt and shows a native ad under it. The "is_connect"
 * extra picks the status text, colour and icon, and ConnectionHub.currentServer() supplies the
 * flag and server name. createBinding builds ResultBinding, with a nested NavMainBinding and
 * ResultAdBinding, by looking up every required view in a fixed order. A missing view raises a
 * NullPointerException that names its resource. onCreate starts an ad load through AdManager for
 * the "report" placement, and onDestroy releases nativeAd if it is set.
 */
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
import com.tools.free.fast.privatemaster.R
import com.tools.free.fast.privatemaster.earning.NativeAdView
import com.tools.free.fast.privatemaster.ui.home.MainActivity
import app.vpn.connection.ConnectionHub
import databinding.NavMainBinding
import databinding.ResultAdBinding
import databinding.ResultBinding
import util.CountryFlags
import pages.AdCallback
import pages.CloseClickListener

class ResultActivity : BaseActivity<ResultBinding>() {
    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Released in onDestroy when non-null.
     */
    var nativeAd: NativeAd? = null

    override fun createBinding(): ResultBinding {
        val view = layoutInflater.inflate(R.layout.activity_result, null, false)
        // id names the outer-layout view being looked up, and adId plays the same role for lookups
        // inside the ad view; whichever one is used in the final message names the first view that
        // was not found.
        var id = R.id.nav_main
        val navView = ViewBindings.findChildViewById<View>(view, R.id.nav_main)
        // A missing view in the outer layout leaves this block and fails below.
        run missing@{
            if (navView != null) {
                // The nav_main subtree is bound through NavMainBinding.bind, which resolves that
                // subtree's own child views.
                val navMain = NavMainBinding.bind(navView)
                id = R.id.iv_back
                val closeButton = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_back)
                if (closeButton != null) {
                    id = R.id.iv_country
                    val countryFlag = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_country)
                    if (countryFlag != null) {
                        id = R.id.iv_status
                        val statusIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_status)
                        if (statusIcon != null) {
                            id = R.id.native_ad_view
                            val adView = ViewBindings.findChildViewById<View>(view, R.id.native_ad_view)
                            if (adView != null) {
                                // Ad child lookups search from adView rather than from the root,
                                // so these IDs only need to exist inside native_ad_view.
                                var adId = R.id.ad_frame
                                val adFrame = ViewBindings.findChildViewById<FrameLayout>(adView, R.id.ad_frame)
                                if (adFrame != null) {
                                    // The ad subtree's root must be a NativeAdView or this cast
                                    // throws ClassCastException; the same object is passed to
                                    // ResultAdBinding both as its root and as a separate field.
                                    val nativeAdView = adView as NativeAdView
                                    adId = R.id.ad_headline
                                    val adHeadline = ViewBindings.findChildViewById<TextView>(adView, R.id.ad_headline)
                                    if (adHeadline != null) {
                                        adId = R.id.ad_body
                                        val adBody = ViewBindings.findChildViewById<TextView>(adView, R.id.ad_body)
                                        if (adBody != null) {
                                            adId = R.id.ad_call_to_action
                                            val adCallToAction = ViewBindings.findChildViewById<TextView>(adView, R.id.ad_call_to_action)
                                            if (adCallToAction != null) {
                                                adId = R.id.ad_icon
                                                val adIcon = ViewBindings.findChildViewById<ImageView>(adView, R.id.ad_icon)
                                                if (adIcon != null) {
                                                    adId = R.id.ad_advertiser
                                                    val adAdvertiser = ViewBindings.findChildViewById<TextView>(adView, R.id.ad_advertiser)
                                                    if (adAdvertiser != null) {
                                                        adId = R.id.ad_divider
                                                        val adDivider = ViewBindings.findChildViewById<View>(adView, R.id.ad_divider)
                                                        if (adDivider != null) {
                                                            adId = R.id.ad_media_frame
                                                            val adMediaFrame = ViewBindings.findChildViewById<FrameLayout>(adView, R.id.ad_media_frame)
                                                            if (adMediaFrame != null) {
                                                                adId = R.id.ad_media
                                                                val adMedia = ViewBindings.findChildViewById<MediaView>(adView, R.id.ad_media)
                                                                if (adMedia != null) {
                                                                    adId = R.id.fb_media
                                                                    // Two media views are required, one from the Google
                                                                    // Mobile Ads library and one from the Facebook
                                                                    // Audience Network library, and a missing one fails
                                                                    // like any other view.
                                                                    val facebookMedia = ViewBindings.findChildViewById<com.facebook.ads.MediaView>(adView,
                                                                        R.id.fb_media)
                                                                    if (facebookMedia != null) {
                                                                        adId = R.id.ad_bottom
                                                                        val adBottomView = ViewBindings.findChildViewById<View>(adView, R.id.ad_bottom)
                                                                        if (adBottomView != null) {
                                                                            // The ad binding is built only after every ad child
                                                                            // has been found, and lookups then return to the
                                                                            // outer layout.
                                                                            val adBinding = ResultAdBinding(nativeAdView, adFrame, nativeAdView, adHeadline,
                                                                                adBody, adCallToAction, adIcon, adAdvertiser, adDivider,
                                                                                adMediaFrame, adMedia, facebookMedia, adBottomView)
                                                                            id = R.id.tv_server
                                                                            val serverName = ViewBindings.findChildViewById<TextView>(view,
                                                                                R.id.tv_server)
                                                                            if (serverName != null) {
                                                                                id = R.id.tv_status
                                                                                val statusText = ViewBindings.findChildViewById<TextView>(view,
                                                                                    R.id.tv_status)
                                                                                if (statusText != null) {
                                                                                    id = R.id.view_status_bar
                                                                                    val statusBarView = ViewBindings.findChildViewById<View>(view, R.id.view_status_bar)
                                                                                    if (statusBarView != null) {
                                                                                        id = R.id.view_bottom
                                                                                        val bottomView = ViewBindings.findChildViewById<View>(view, R.id.view_bottom)
                                                                                        if (bottomView != null) {
                                                                                            return ResultBinding(view as ConstraintLayout, navMain,
                                                                                                closeButton, countryFlag, statusIcon, adBinding, serverName, statusText,
                                                                                                statusBarView, bottomView)
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                            // Reached when tv_server, tv_status, view_status_bar
                                                                            // or view_bottom is missing; leaving the run block
                                                                            // sends control to the outer error below with id
                                                                            // naming that view.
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
                                // Reached when any ad child is missing. For example, if ad_body is
                                // absent, adId is R.id.ad_body and the name is resolved through
                                // adView's resources.
                                val adResourceName = adView.resources.getResourceName(adId)
                                throw NullPointerException("Missing required view with ID: " + adResourceName)
                            }
                        }
                    }
                }
            }
        }
        // Reached by return@missing or when nav_main, iv_back, iv_country, iv_status or
        // native_ad_view is missing.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun getStatusBarColor(): Int = Color.parseColor("#6666CC")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets a flag on MainActivity as soon as this screen is created.
        MainActivity.adRefreshRequested.set(true)
        binding.closeButton.setOnClickListener(CloseClickListener(this))
        // The extra defaults to true, so an intent without it shows the connected state.
        val isConnected = intent.getBooleanExtra("is_connect", true)
        if (isConnected) {
            binding.statusText.text = "Connected"
            binding.statusText.setTextColor(Color.parseColor("#32B16C"))
            binding.statusIcon.setImageResource(R.mipmap.ic_connected)
        } else {
            binding.statusText.text = "Connection Lost"
            binding.statusText.setTextColor(Color.parseColor("#E66045"))
            binding.statusIcon.setImageResource(R.mipmap.ic_disconnected)
        }
        // With no current server, the flag and server name keep whatever the layout defines.
        val server = ConnectionHub.currentServer()
        if (server != null) {
            binding.countryFlag.setImageResource(CountryFlags.getFlagRes(server.countryCode))
            binding.serverName.text = server.name
        }
        // The callback receives this activity, while the load itself uses the App instance as its
        // context with the "report" placement.
        val adCallback = AdCallback(this)
        AdManager.loadAd(App.instance, "report", adCallback)
    }

    override fun onDestroy() {
        // The field is copied into a local first so that the null check allows the release call on
        // a mutable property.
        val ad = nativeAd
        if (ad != null) {
            ad.release()
        }
        super.onDestroy()
    }
}
