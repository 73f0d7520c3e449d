/*
 * Builds the gallery screen's view by hand, looking up its single TextView, and keeps that
 * TextView showing the current liveText of GalleryViewModel through SlideshowTextObserver. The
 * binding exists only between onCreateView and onDestroyView, while the ViewModel is scoped to the
 * fragment.
 */
package com.tools.free.fast.privatemaster.ui.gallery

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
import databinding.GalleryBinding
import gallerymodel.GalleryViewModel
import observers.SlideshowTextObserver

class GalleryFragment : Fragment() {

  private var binding: GalleryBinding? = null

  private lateinit var galleryViewModel: GalleryViewModel

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    galleryViewModel = ViewModelProvider(this)[GalleryViewModel::class.java]
    val view = inflater.inflate(R.layout.fragment_gallery, container, false)
    val textGallery = ViewBindings.findChildViewById<TextView>(view, R.id.text_gallery)
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.text_gallery))
    binding = GalleryBinding(view as ConstraintLayout, textGallery)
    // binding was assigned on the line above, so the not-null assertion cannot fail here.
    val root: View = binding!!.root

    // Observing with viewLifecycleOwner removes the observer when the view is destroyed.
    galleryViewModel.liveText.observe(viewLifecycleOwner, SlideshowTextObserver(textGallery))

    return root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Drops the reference so the destroyed view hierarchy is not held while the fragment itself
    // lives on.
    binding = null
  }
}
