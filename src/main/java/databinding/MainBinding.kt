/*
 * Looks up each view of the main screen once, when built from the inflated activity_main root. The
 * fields cover the connection state, chosen server and traffic texts, the action and tab buttons,
 * and the native ad view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.tools.free.fast.privatemaster.R
import com.tools.free.fast.privatemaster.earning.NativeAdView

/** The main screen's views (layout activity_main). */
class MainBinding(private val root: View) : ViewBinding {
    val stateText: TextView = root.findViewById(R.id.state_text)
    val serverFlag: ImageView = root.findViewById(R.id.server_flag)
    val serverText: TextView = root.findViewById(R.id.server_text)
    val trafficText: TextView = root.findViewById(R.id.traffic_text)
    val connectButton: Button = root.findViewById(R.id.connect_button)
    val serverButton: Button = root.findViewById(R.id.server_button)
    val vipButton: Button = root.findViewById(R.id.vip_button)
    val webButton: Button = root.findViewById(R.id.web_button)
    val rateButton: Button = root.findViewById(R.id.rate_button)
    val homeTab: Button = root.findViewById(R.id.home_tab)
    val galleryTab: Button = root.findViewById(R.id.gallery_tab)
    val slideshowTab: Button = root.findViewById(R.id.slideshow_tab)
    /**
     * This is the app's NativeAdView, which setAd fills with a wrapper holding the layout's
     * children.
     */
    val adView: NativeAdView = root.findViewById(R.id.home_ad)

    override fun getRoot() = root

    companion object {
        /**
         * Inflates without a parent, so the caller must set getRoot as the content view; a missing
         * id fails at construction.
         */
        fun inflate(inflater: LayoutInflater) = MainBinding(inflater.inflate(R.layout.activity_main, null, false))
    }
}
