/*
 * Shows the server list that ServerListLoader fetches and hands the server the user picks back to
 * the calling activity. createBinding looks up each required view in turn, and onCreate attaches
 * the adapter, shows the loading overlay and starts the fetch. The fetch completion hides the
 * overlay and, for a non-empty list, fills the adapter with the sorted servers. A click on a
 * VIP-only server by a non-VIP user opens BillingActivity. Any other click returns the server as
 * the result and finishes. The vip flag that the click check reads is refreshed in onResume from
 * AppConfig.
 */
package com.tools.free.fast.privatemaster.ui.server

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.tools.free.fast.mylibs.BaseActivity
import com.tools.free.fast.privatemaster.R
import com.tools.free.fast.privatemaster.ui.home.MainActivity
import com.tools.free.fast.privatemaster.ui.payment.BillingActivity
import databinding.ServersBinding
import app.config.AppConfig
import app.serverlist.BackClickListener
import app.serverlist.CountryComparator
import app.serverlist.ServerListAdapter
import app.serverlist.ServerListLoader
import java.util.ArrayList

class ServersActivity : BaseActivity<ServersBinding>() {
    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Built in init, before onCreate runs, so onCreate can attach it directly; its click listener
     * closes over this activity and its vip field.
     */
    val adapter: ServerListAdapter

    /**
     * Whether the current user has VIP access.
     */
    var vip = false

    init {
        adapter = ServerListAdapter(this, object : ServerListAdapter.ItemClickListener {
            override fun onItemClick(connServerEntity: ConnServerEntity) {
                // vip is read at click time, so it reflects AppConfig as of the last onResume,
                // including a resume after returning from BillingActivity.
                if (connServerEntity.isVip && !vip) {
                    startActivity(Intent(this@ServersActivity, BillingActivity::class.java))
                    // Returning here keeps this activity open, so the user can still pick a server
                    // after coming back.
                    return
                }
                val intent = Intent()
                val bundle = Bundle()
                bundle.putSerializable("server_key", connServerEntity)
                intent.putExtras(bundle)
                // The caller reads the chosen server from the extras under "server_key".
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    override fun createBinding(): ServersBinding {
        val view = layoutInflater.inflate(R.layout.activity_servers, null, false)
        // id always names the view currently being looked up, so when a lookup fails and the
        // nested ifs fall through, it still holds the first missing view's ID.
        var id = R.id.iv_back
        val backButton = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_back)
        if (backButton != null) {
            id = R.id.layout_loading
            val overlay = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.layout_loading)
            if (overlay != null) {
                id = R.id.progress_bar
                val progress = ViewBindings.findChildViewById<ContentLoadingProgressBar>(view, R.id.progress_bar)
                if (progress != null) {
                    id = R.id.rv_servers
                    val serverList = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv_servers)
                    if (serverList != null) {
                        id = R.id.view_status_bar
                        val statusBarView = ViewBindings.findChildViewById<View>(view, R.id.view_status_bar)
                        if (statusBarView != null) {
                            return ServersBinding(view as ConstraintLayout, backButton, overlay, progress, serverList, statusBarView)
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        // For example, if rv_servers is missing, id is R.id.rv_servers and the message names that
        // resource.
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun getStatusBarColor(): Int = Color.parseColor("#6666CC")

    override fun onBackPressed() {
        // The MainActivity flag is set before the default back handling finishes this activity.
        MainActivity.needsAdReload = true
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.serverList.layoutManager = LinearLayoutManager(this)
        binding.serverList.adapter = adapter
        // In this class only the fetch completion hides the overlay again.
        showProgress(true)
        // A null or empty list only hides the overlay and keeps the current items. A non-empty
        // list replaces all items, sorted by CountryComparator.
        val completion: (ArrayList<ConnServerEntity>?) -> Unit = { list ->
            showProgress(false)
            if (list != null && list.isNotEmpty()) {
                // Sorting happens in place on the loaded list before its items are copied into the
                // adapter's own list.
                list.sortWith(CountryComparator())
                adapter.items.clear()
                adapter.items.addAll(list)
                adapter.notifyDataSetChanged()
            }
        }
        ServerListLoader.fetchServers(completion, 6000L)
        binding.backButton.setOnClickListener(BackClickListener(this))
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume rather than once in onCreate.
        vip = AppConfig.instance().isVip
    }

    /**
     * Shows or hides the loading overlay while the server list loads.
     */
    fun showProgress(visible: Boolean) {
        // Showing also calls progress.show(); hiding only sets the overlay to GONE and makes no
        // call on the progress bar.
        if (visible) {
            binding.overlay.visibility = View.VISIBLE
            binding.progress.show()
        } else {
            binding.overlay.visibility = View.GONE
        }
    }
}
