/*
 * Holds plain view bindings whose views are handed in already found, so construction does no
 * lookups; each class only keeps its views and returns its root from getRoot, and the result
 * screen's binding nests two of the others.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.gms.ads.nativead.MediaView
import com.tools.free.fast.privatemaster.earning.NativeAdView

// The views of each layout, as its screen's createBinding looks them up.

class SplashBinding(private val root: ConstraintLayout, val progressBar: ProgressBar) : ViewBinding {
    override fun getRoot() = root
}

class ServersBinding(
    private val root: ConstraintLayout, val backButton: ImageView, val overlay: RelativeLayout,
    val progress: ContentLoadingProgressBar, val serverList: RecyclerView, val statusBarView: View
) : ViewBinding {
    override fun getRoot() = root
}

class WebBinding(
    private val root: ConstraintLayout, val backButton: ImageView, val progress: ProgressBar,
    val statusBarView: View, val web: WebView
) : ViewBinding {
    override fun getRoot() = root
}

/**
 * The navigation and ad views are nested bindings, so code such as AdCallback reaches the native
 * ad view through adBinding rather than from this class directly.
 */
class ResultBinding(
    private val root: ConstraintLayout, val navMain: NavMainBinding, val closeButton: ImageView,
    val countryFlag: ImageView, val statusIcon: ImageView, val adBinding: ResultAdBinding, val serverName: TextView,
    val statusText: TextView, val statusBarView: View, val bottomView: View
) : ViewBinding {
    override fun getRoot() = root
}

/**
 * Both root and nativeAdView are typed as the app's NativeAdView, and the binding keeps a Google
 * MediaView and a Facebook MediaView side by side, matching the two media ids that AdCallback
 * binds.
 */
class ResultAdBinding(
    private val root: NativeAdView, val adFrame: FrameLayout, val nativeAdView: NativeAdView, val adHeadline: TextView,
    val adBody: TextView, val adCallToAction: TextView, val adIcon: ImageView, val adAdvertiser: TextView,
    val adDivider: View, val adMediaFrame: FrameLayout, val adMedia: MediaView, val facebookMedia: com.facebook.ads.MediaView,
    val adBottomView: View
) : ViewBinding {
    override fun getRoot() = root
}

/**
 * Keeps only its root; bind wraps any view as given, with no lookup and no check of its layout.
 */
class NavMainBinding(private val root: View) : ViewBinding {
    override fun getRoot() = root

    companion object {
        fun bind(view: View) = NavMainBinding(view)
    }
}

/**
 * Each of these three bindings holds one text view, which ScreensTest expects to show its view
 * model's text when its tab is chosen.
 */
class HomeBinding(private val root: ConstraintLayout, val textHome: TextView) : ViewBinding {
    override fun getRoot() = root
}

class GalleryBinding(private val root: ConstraintLayout, val textGallery: TextView) : ViewBinding {
    override fun getRoot() = root
}

class SlideshowBinding(private val root: ConstraintLayout, val textSlideshow: TextView) : ViewBinding {
    override fun getRoot() = root
}
