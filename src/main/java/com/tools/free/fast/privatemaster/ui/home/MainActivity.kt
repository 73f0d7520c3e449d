/*
 * The main screen. It binds the VPN service through the view model's service connector, and the
 * view model reports state and traffic back through the MainView methods. The connect button hands
 * the current server to the view model. That server starts as the automatic one and is replaced by
 * the one the server list returns. A native ad for position "home" loads on create, and again on
 * resume when the result screen or the server list asks for it.
 */
package com.tools.free.fast.privatemaster.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ads.AdManager
import app.ads.callback.AdCallback
import app.ads.callback.AdHolder
import app.ads.core.NativeAd
import app.serverlist.ActionClickListener
import app.vpn.main.MainView
import app.vpn.main.MainViewModel
import app.vpn.main.OpenStoreAction
import com.github.shadowsocks.bg.BaseService
import com.tools.free.fast.mylibs.BaseActivity
import com.tools.free.fast.privatemaster.R
import com.tools.free.fast.privatemaster.ui.gallery.GalleryFragment
import com.tools.free.fast.privatemaster.ui.payment.BillingActivity
import com.tools.free.fast.privatemaster.ui.server.ConnServerEntity
import com.tools.free.fast.privatemaster.ui.server.ServersActivity
import com.tools.free.fast.privatemaster.ui.slideshow.ResultActivity
import com.tools.free.fast.privatemaster.ui.slideshow.SlideshowFragment
import com.tools.free.fast.privatemaster.ui.slideshow.WebActivity
import databinding.MainBinding
import util.CountryFlags
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The main screen: connects to the automatic server, or to the one picked in the server list, and
 * shows the VPN's state and traffic.
 */
class MainActivity : BaseActivity<MainBinding>(), MainView {
    companion object {
        /** Set by the result screen: the home ad reloads when this screen comes back. */
        val adRefreshRequested = AtomicBoolean(false)

        /** Set when the server list is left with back: the home ad reloads too. */
        @JvmStatic
        var needsAdReload = false

        const val PICK_SERVER = 1
    }

    lateinit var viewModel: MainViewModel

    /** The automatic server until one is picked in the list. */
    var server = ConnServerEntity()

    override fun createBinding() = MainBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model outlives configuration changes, so iMainView is pointed at each new
        // activity instance.
        viewModel = ViewModelProvider(this)[MainViewModel::class.java]
        viewModel.iMainView = this
        // The view model receives the service's callbacks; onDestroy undoes this binding.
        viewModel.serviceConnector.connect(this, viewModel)
        // server is read at click time, so a server picked later is the one used.
        binding.connectButton.setOnClickListener { viewModel.connect(server) }
        binding.serverButton.setOnClickListener {
            @Suppress("DEPRECATION")
            startActivityForResult(Intent(this, ServersActivity::class.java), PICK_SERVER)
        }
        binding.vipButton.setOnClickListener { startActivity(Intent(this, BillingActivity::class.java)) }
        binding.webButton.setOnClickListener {
            startActivity(Intent(this, WebActivity::class.java).putExtra("url", getString(R.string.privacy_url)))
        }
        binding.rateButton.setOnClickListener { showRateDialog() }
        binding.homeTab.setOnClickListener { showFragment(HomeFragment()) }
        binding.galleryTab.setOnClickListener { showFragment(GalleryFragment()) }
        binding.slideshowTab.setOnClickListener { showFragment(SlideshowFragment()) }
        showServer()
        loadHomeAd()
    }

    override fun onResume() {
        super.onResume()
        // The non-short-circuit or always clears adRefreshRequested, even when needsAdReload alone
        // would trigger the reload. For example, with both flags set, the ad reloads once and both
        // flags are cleared.
        if (adRefreshRequested.getAndSet(false) or needsAdReload) {
            needsAdReload = false
            loadHomeAd()
        }
    }

    override fun onDestroy() {
        // Pairs with the connect in onCreate, so each created activity unbinds once.
        viewModel.serviceConnector.disconnect()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is null when data is null or the extra is missing. The is check then skips
        // the update, as it does for a cancelled pick.
        val picked = data?.getSerializableExtra("server_key")
        if (requestCode == PICK_SERVER && resultCode == Activity.RESULT_OK && picked is ConnServerEntity) {
            server = picked
            showServer()
        }
    }

    private fun showServer() {
        binding.serverFlag.setImageResource(CountryFlags.getFlagRes(server.countryCode))
        // For example, a server with countryCode "DE" and cityName "Berlin" shows "DE - Berlin".
        binding.serverText.text =
            if (server.isAuto) getString(R.string.auto_server) else server.countryCode + " - " + server.cityName
    }

    private fun showFragment(fragment: Fragment) {
        // Each tab click builds a new fragment and replaces whatever the container holds; nothing
        // is added to the back stack.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    private fun showRateDialog() {
        val button = Button(this).apply { setText(R.string.rate_now) }
        val dialog = AlertDialog.Builder(this).setTitle(R.string.rate_title).setView(button).create()
        button.setOnClickListener(ActionClickListener(dialog, OpenStoreAction(this, viewModel)))
        viewModel.dialog = dialog
        dialog.show()
    }

    private fun loadHomeAd() {
        // Each call starts a new load with a fresh callback, and only a native ad result is used.
        AdManager.loadAd(this, "home", object : AdCallback() {
            override fun loaded(ad: AdHolder?) {
                // Other ad types, and loads that finish after the activity is destroyed, are
                // dropped, so the views of a dead screen are never touched.
                if (ad !is NativeAd || isDestroyed) return
                // The order matters: setAd gives the view its ad, the headline is bound before
                // showAdLayout attaches the ad, and the impression is recorded last.
                binding.adView.setAd(ad)
                binding.adView.bindHeadlineView(R.id.home_ad_headline)
                binding.adView.showAdLayout(R.id.home_ad_frame)
                binding.adView.recordImpression()
            }
        })
    }

    override fun openResultPage(isConnect: Boolean) {
        startActivity(Intent(this, ResultActivity::class.java).putExtra("is_connect", isConnect))
    }

    override fun onStateChanged(state: BaseService.State, immediate: Boolean) {
        binding.stateText.text = state.name
        // Only Connected turns the button into "disconnect"; every other state shows "connect".
        binding.connectButton.setText(if (state == BaseService.State.Connected) R.string.disconnect else R.string.connect)
    }

    override fun showConnectFailed() = showToast(getString(R.string.connect_failed))

    override fun getActivity(): BaseActivity<*> = this

    override fun updateTraffic(txRate: Long, rxRate: Long, txTotal: Long, rxTotal: Long) {
        // Formatter.formatFileSize turns byte counts into readable sizes. They fill
        // R.string.traffic in the order tx rate, rx rate, tx total, rx total.
        binding.trafficText.text = getString(
            R.string.traffic, Formatter.formatFileSize(this, txRate), Formatter.formatFileSize(this, rxRate),
            Formatter.formatFileSize(this, txTotal), Formatter.formatFileSize(this, rxTotal)
        )
    }
}
