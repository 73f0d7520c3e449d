package observers

import android.widget.TextView
import androidx.lifecycle.Observer

/** Shows each new text in textView. */
class SlideshowTextObserver(private val textView: TextView) : Observer<String> {
    override fun onChanged(value: String) {
        textView.text = value
    }
}
