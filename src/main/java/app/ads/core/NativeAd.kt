package app.ads.core

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import app.ads.callback.AdHolder
import app.ads.model.AdIdConfig

/**
 * A loaded native ad. The bind calls fill the app's views from the ad and register them with parent,
 * the view the network wraps them in.
 */
abstract class NativeAd(pos: String, base: AdIdConfig) : AdHolder(pos, base) {
    abstract fun release()

    abstract fun bindIconView(parent: View, view: View)

    abstract fun bindBodyView(parent: View, view: View)

    abstract fun bindImageView(parent: View, view: View)

    abstract fun bindMediaView(parent: View, view: View)

    abstract fun bindHeadlineView(parent: View, view: View)

    abstract fun showAdLayout(context: Context, parent: View, layout: FrameLayout)

    abstract fun recordImpression(parent: View)
}
