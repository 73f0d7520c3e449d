/*
 * Displays the page named by the "url" extra in a WebView, with a progress bar that tracks
 * loading. createBinding looks up the back button, progress bar, status bar view and web view in
 * turn, and a missing one raises a NullPointerException naming its resource. onCreate configures
 * the WebView settings, installs a chrome client that drives the progress bar, starts the load and
 * wires the back button to CloseClickListener.
 */
package com.tools.free.fast.privatemaster.ui.slideshow

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.tools.free.fast.mylibs.BaseActivity
import com.tools.free.fast.privatemaster.R
import databinding.WebBinding
import pages.CloseClickListener

class WebActivity : BaseActivity<WebBinding>() {
    companion object {
        const val DEFAULT_CODE = 0
    }

    override fun createBinding(): WebBinding {
        val view = layoutInflater.inflate(R.layout.activity_web, null, false)
        // id always names the view being looked up, so the error below reports the first one that
        // is missing.
        var id = R.id.iv_back
        val backButton = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_back)
        if (backButton != null) {
            id = R.id.progress_bar
            val progress = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_bar)
            if (progress != null) {
                id = R.id.view_status_bar
                val statusBarView = ViewBindings.findChildViewById<View>(view, R.id.view_status_bar)
                if (statusBarView != null) {
                    id = R.id.web_view
                    val web = ViewBindings.findChildViewById<WebView>(view, R.id.web_view)
                    if (web != null) {
                        return WebBinding(view as ConstraintLayout, backButton, progress, statusBarView, web)
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Configures the web view and loads the page passed in the "url" extra.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val settings = binding.web.settings
        // LOAD_CACHE_ELSE_NETWORK uses cached resources when they exist, even expired ones, and
        // goes to the network only otherwise.
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        binding.web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                binding.progress.progress = newProgress
                // The bar hides only at exactly 100, and any lower value shows it again, so a
                // later navigation displays it again.
                if (newProgress == 100) {
                    binding.progress.visibility = View.GONE
                } else {
                    binding.progress.visibility = View.VISIBLE
                }
            }
        }
        // If the "url" extra is missing, an empty string is loaded in its place.
        binding.web.loadUrl(intent.getStringExtra("url") ?: "")
        binding.backButton.setOnClickListener(CloseClickListener(this))
    }
}
