/*
 * Inflates the home screen layout, binds its text_home TextView and mirrors the liveText of
 * HomeViewModel into it through SlideshowTextObserver. A missing text_home view throws at
 * creation, and the binding is cleared when the view is destroyed.
 */
package com.tools.free.fast.privatemaster.ui.home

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
import databinding.HomeBinding
import app.vpn.main.HomeViewModel
import observers.SlideshowTextObserver

class HomeFragment : Fragment() {

  private var binding: HomeBinding? = null

  private lateinit var homeViewModel: HomeViewModel

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    // The ViewModel is keyed to this fragment, so it survives view recreation and keeps its text.
    homeViewModel = ViewModelProvider(this)[HomeViewModel::class.java]
    val view = inflater.inflate(R.layout.fragment_home, container, false)
    val textHome = ViewBindings.findChildViewById<TextView>(view, R.id.text_home)
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.text_home))
    binding = HomeBinding(view as ConstraintLayout, textHome)
    val root: View = binding!!.root

    // Tied to the view lifecycle, not the fragment's, so each recreated view gets a fresh
    // observer.
    homeViewModel.liveText.observe(viewLifecycleOwner, SlideshowTextObserver(textHome))

    return root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Releases the view binding after the view is gone.
    binding = null
  }
}
