/*
 * Shows a splash screen whose progress bar fills to 100 and then moves on to MainActivity. When
 * AppConfig.settings.isEnabled is true, only a three-second timer runs. Otherwise a ten-second
 * fallback timer runs while the start ad loads and the connect and home ads are preloaded. The ad
 * callbacks and the timers all end in goToMain, and an AtomicBoolean lets its navigation run only
 * once.
 */
package com.tools.free.fast.privatemaster.ui

import app.ads.callback.AdCallback
import app.ads.callback.AdHolder
import app.ads.format.AdLoadFailure
import app.ads.AdManager
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import animation.AnimationCallbackListener
import com.tools.free.fast.mylibs.BaseActivity
import com.tools.free.fast.privatemaster.App
import com.tools.free.fast.privatemaster.R
import com.tools.free.fast.privatemaster.ui.home.MainActivity
import app.config.AppConfig
import databinding.SplashBinding
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class SplashActivity : BaseActivity<SplashBinding>() {
  /**
   * Set by the ad's show callback; the ten-second fallback timer checks it so it does not navigate
   * while an ad is on screen.
   */
  private var adShown = false
  private val navigated = AtomicBoolean(false)
  private var progressAnimator: ValueAnimator? = null

  override fun createBinding(): SplashBinding {
    val view = this.layoutInflater.inflate(R.layout.activity_splash, null, false)
    val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_bar)
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.progress_bar))
    return SplashBinding(view as ConstraintLayout, progressBar)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Skips all ad work, and the bar fills from its current value to 100 in three seconds before
    // navigating.
    if (AppConfig.settings.isEnabled) {
      lifecycleScope.launch {
        animateProgress(3000) { goToMain() }
      }
      return
    }

    lifecycleScope.launch {
      // Upper bound on waiting for the start ad; if an ad was shown by then, navigation is left to
      // the close callback.
      animateProgress(10000) { if (!adShown) goToMain() }
    }
    AdManager.preloadAd(this, "connect")
    AdManager.preloadAd(this, "home")

    // --- إعلان البداية ---
    adShown = false
    AdManager.loadAd(
      App.instance, "start", object : AdCallback() {
        override fun loaded(ad: AdHolder?) {
          if (isAdx) {
            // Cache the ad
            AdManager.cacheAd("start", ad ?: return)
            return
          }


          if (ad !is AdLoadFailure) {
            goToMain()
            return
          }

          // Replaces the running timer with a 600 ms one, then shows the ad; if it cannot show, go
          // to the main screen.
          animateProgress(600) {
            if (!ad.show(this@SplashActivity)) {
              goToMain()
            }
          }

        }

        override fun show() {
          adShown = true
        }

        override fun error(reason: String) {
          goToMain()
        }

        // Closing a shown ad is the usual exit, because the fallback timer does nothing once
        // adShown is true.
        override fun close() {
          goToMain()
        }
      })

  }


  private fun goToMain() {
    // تأكد من التنفيذ مرة واحدة فقط
    if (navigated.getAndSet(true)) return

    // When the launching intent carries is_resume set to true, no MainActivity is started and
    // finish alone ends the splash.
    if (!intent.getBooleanExtra("is_resume", false)) {
      startActivity(Intent(this, MainActivity::class.java))
    }
    finish()
  }


  private fun animateProgress(durationMillis: Long, onFinished: () -> Unit) {
    // Cancelling the running animator before building a new one is how a later call replaces an
    // earlier timer.
    progressAnimator?.cancel()

    // The animation starts from the bar's current progress, so a 600 ms run begun four seconds
    // into the ten-second timer (bar near 40) animates only from 40 to 100.
    progressAnimator = ValueAnimator.ofInt(binding.progressBar.progress, 100).apply {
      duration = durationMillis
      addUpdateListener {
        binding.progressBar.progress = it.animatedValue as Int
      }
      addListener(AnimationCallbackListener(onFinished))
    }
    progressAnimator?.start()
  }
}
