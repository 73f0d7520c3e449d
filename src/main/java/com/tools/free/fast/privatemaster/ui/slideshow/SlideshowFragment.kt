/*
 * Shows the text from SlideshowViewModel in a single TextView. onCreateView gets a view model
 * scoped to this fragment, inflates the layout and requires text_slideshow, failing with a
 * NullPointerException that names it. It then observes the view model's text through
 * SlideshowTextObserver, and onDestroyView drops the binding.
 */
package com.tools.free.fast.privatemaster.ui.slideshow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import com.tools.free.fast.privatemaster.R
import databinding.SlideshowBinding
import observers.SlideshowTextObserver
import pages.SlideshowViewModel

class SlideshowFragment : Fragment() {
    companion object {
        const val DEFAULT_CODE = 0
    }

    var binding: SlideshowBinding? = null
    lateinit var slideshowViewModel: SlideshowViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        slideshowViewModel = ViewModelProvider(this).get(SlideshowViewModel::class.java)
        val inflatedView = inflater.inflate(R.layout.fragment_slideshow, container, false)
        val textSlideshow = ViewBindings.findChildViewById<TextView>(inflatedView, R.id.text_slideshow) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(inflatedView.resources.getResourceName(R.id.text_slideshow))
        )
        val root = inflatedView as ConstraintLayout
        binding = SlideshowBinding(root, textSlideshow)
        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed, in
        // step with the binding being cleared.
        slideshowViewModel.text.observe(this.viewLifecycleOwner, SlideshowTextObserver(textSlideshow))
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding holds views that are gone after this point; the next onCreateView creates a
        // new one.
        binding = null
    }
}
