/*
 * Base screen that inflates its view binding in onCreate, sets it as the content view, can tint
 * the status bar, and tracks a paused flag. Subclasses supply createBinding and may override
 * getStatusBarColor. binding can only be read after onCreate has run.
 */
package com.tools.free.fast.mylibs

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

abstract class BaseActivity<T : ViewBinding> : AppCompatActivity() {

    lateinit var binding: T

    abstract fun createBinding(): T

    var paused = false

    /**
     * Uses the application instance as context, so BaseApp.onCreate must have run first.
     */
    fun showToast(string : String) = Toast.makeText(BaseApp.instance, string, Toast.LENGTH_LONG).show()

    open fun getStatusBarColor() = Color.WHITE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // White means no change. Any other color makes the window draw that status bar color and
        // lay content out beneath the bar.
        if (getStatusBarColor() != Color.WHITE) {
            val window = window
            val decorView = window.decorView
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = getStatusBarColor()
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        binding = createBinding()
        setContentView(binding.root)

        paused = false
    }

    override fun onStart() {
        super.onStart()
        paused = false
    }

    override fun onPause() {
        super.onPause()
        // Stays true until the next onStart or onResume.
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }
}
