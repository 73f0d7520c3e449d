/*
 * Wraps the inflated subscription layout and looks up its price texts, close and back buttons,
 * loading overlay and progress bar once, at construction, so each field holds the same view for
 * the life of the binding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import com.tools.free.fast.privatemaster.R

/** The subscription screen's views (layout activity_billing); its buy buttons call the activity's onClick. */
class ActivityBillingBinding(private val root: View) : ViewBinding {
    val closeButton: ImageView = root.findViewById(R.id.close_button)
    val backButton: ImageView = root.findViewById(R.id.back_button)
    val monthPrice: TextView = root.findViewById(R.id.month_price)
    val yearPrice: TextView = root.findViewById(R.id.year_price)
    val threeDayDescription: TextView = root.findViewById(R.id.three_day_description)
    val loadingOverlay: View = root.findViewById(R.id.loading_overlay)
    val progressBar: ContentLoadingProgressBar = root.findViewById(R.id.billing_progress)

    override fun getRoot() = root

    companion object {
        /**
         * Inflates with no parent and attachToRoot false, so the caller must hand getRoot to
         * setContentView; an id missing from the layout fails at construction, because a null from
         * findViewById cannot go into a non-null field.
         */
        fun inflate(inflater: LayoutInflater) = ActivityBillingBinding(inflater.inflate(R.layout.activity_billing, null, false))
    }
}
