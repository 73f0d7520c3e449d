/*
 * Hosts an ad layout and connects its views to whichever NativeAd was last set. setAd stores the
 * ad and, for an AdmobNativeAd, moves every other child inside a Google NativeAdView kept at index
 * 0. Each bind method then finds a view by id and passes it to the ad together with that first
 * child. The bind methods and recordImpression only reach the ad after setAd has run; until then
 * the bind methods just return the found view.
 */
package com.tools.free.fast.privatemaster.earning

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import com.google.android.gms.ads.nativead.MediaView
import app.ads.core.NativeAd
import app.ads.admob.AdmobNativeAd

class NativeAdView : FrameLayout {

    @JvmField
    var currentAd: NativeAd? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * After setAd with an AdmobNativeAd this is the Google wrapper; otherwise it is whichever
     * child sits first.
     */
    private fun getParentView(): View = getChildAt(0)

    fun bindIconView(@IdRes viewId: Int): View {
        val iconView = findViewById<View>(viewId)
        currentAd?.bindIconView(getParentView(), iconView)
        return iconView
    }

    fun bindBodyView(@IdRes viewId: Int): View {
        val bodyView = findViewById<TextView>(viewId)
        currentAd?.bindBodyView(getParentView(), bodyView)
        return bodyView
    }

    fun bindImageView(@IdRes viewId: Int): View {
        val imageView = findViewById<ImageView>(viewId)
        currentAd?.bindImageView(getParentView(), imageView)
        return imageView
    }

    fun bindMediaView(@IdRes admobMediaId: Int, @IdRes fbMediaId: Int): View {
        // Declared var so the else branch can swap in the Facebook view, which is what gets bound
        // and returned.
        var mediaView: ViewGroup = findViewById<MediaView>(admobMediaId)
        val fbMediaView = findViewById<com.facebook.ads.MediaView>(fbMediaId)
        // Admob ads use the Google media view, all other ads the Facebook one
        if (currentAd is AdmobNativeAd) {
            fbMediaView.visibility = View.GONE
        } else {
            mediaView.visibility = View.GONE
            mediaView = fbMediaView
        }
        currentAd?.bindMediaView(getParentView(), mediaView)
        return mediaView
    }

    fun bindHeadlineView(@IdRes viewId: Int): View {
        val headlineView = findViewById<TextView>(viewId)
        currentAd?.bindHeadlineView(getParentView(), headlineView)
        return headlineView
    }

    fun showAdLayout(@IdRes viewId: Int) {
        // With no ad set the layout is not made visible.
        val ad = currentAd ?: return
        val layout = findViewById<FrameLayout>(viewId)
        layout.apply {
            visibility = View.VISIBLE
            ad.showAdLayout(this@NativeAdView.context, getParentView(), this)
        }
    }


    fun setAd(nativeAd: NativeAd) {
        currentAd = nativeAd
        // Admob ads need their views wrapped in the Google NativeAdView
        val layout = when (nativeAd) {
            is AdmobNativeAd -> {
                // Reusing an existing wrapper keeps repeated setAd calls from nesting another one.
                val nativeAdView: View? = getChildAt(0)
                if (nativeAdView is com.google.android.gms.ads.nativead.NativeAdView) {
                    nativeAdView
                } else {
                    val view = com.google.android.gms.ads.nativead.NativeAdView(context)
                    addView(view, 0, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    view
                }
            }
            else -> null
        }

        // Non-Admob ads leave the hierarchy unchanged.
        layout ?: return
        // Move all other children into the wrapper, keeping their order
        if (childCount > 1) {
            val viewList = mutableListOf<View>()
            // Removing from the end keeps lower indices valid. Children [wrapper, B, C, D] give
            // the list [D, C, B].
            for (i in childCount - 1 downTo 1) {
                viewList.add(getChildAt(i))
                removeViewAt(i)
            }
            // Reading the list backwards re-adds B, C, D in their original order.
            for (i in viewList.size - 1 downTo 0) {
                layout.addView(viewList[i])
            }
        }
    }

    fun recordImpression() {
        // Passes the first child, which is the same view the bind methods use.
        currentAd?.apply { recordImpression(getParentView()) }
    }

}
