/*
 * Runs the main screen's connect and disconnect flow by combining a server check, an ad slot keyed
 * AD_KEY and the VPN service state, and reports every outcome through iMainView. connect picks one
 * of two paths. When the hub is already Connected, connectRetryLoop waits for an ad, shows it and
 * broadcasts a close intent. Otherwise connectCoroutine checks the server within TIMEOUT_MS, waits
 * for an ad, then shows either the ad or the result. Both paths share currentConnection and
 * connectionReady with connectionCallback. iMainView must be set before any call, and every
 * coroutine runs on a MainScope that is cancelled in onCleared.
 */
package app.vpn.main

import android.app.Dialog
import android.content.Intent
import android.os.DeadObjectException
import androidx.lifecycle.ViewModel
import app.ads.AdManager
import app.ads.callback.AdCallback
import app.ads.callback.AdHolder
import app.ads.core.NativeAd
import app.ads.format.AdLoadFailure
import app.config.AppConfig
import app.serverlist.ServerListLoader
import app.ping.ServerTester
import app.vpn.connection.ConnectionHub
import app.vpn.connection.ServiceConnectionHolder
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.tools.free.fast.privatemaster.App
import com.tools.free.fast.privatemaster.ui.server.ConnServerEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.CoroutineContext

class MainViewModel : ViewModel(), ServiceConnectionHolder.ServiceCallbacks, CoroutineScope {

    companion object {
        const val AD_KEY = "connect"
        const val DELAY_MS: Long = 2000
        const val TIMEOUT_MS: Long = 10000
    }

    /**
     * Dismissed by OpenStoreAction after it tries to start the store page.
     */
    var dialog: Dialog? = null
    var currentConnection: AdHolder? = null
    /**
     * Set true once a connect flow has passed its show step; from then on, a late-loading ad is
     * cached for a later flow instead of being kept for display.
     */
    var connectionReady = false

    var reportPending = false
    var pendingServer: NativeAd? = null

    val scope = MainScope()
    val serviceConnector = ServiceConnectionHolder()

    /**
     * Result of the last server check; it decides between the success page and the failure state,
     * and whether the service is stopped afterwards.
     */
    var serverStarted = false
    val serverRequester = ServerTester()
    /**
     * When true, an ad close leads to the disconnected result page instead of the connect result.
     */
    var stopRequested = false
    lateinit var iMainView: MainView
    var connectStartMs: Long = 0

    val connectionCallback = object : AdCallback() {
        override fun close() {
            if (stopRequested) openDisconnectedResult() else updateConnectionUi()
        }

        // Only AdLoadFailure instances are kept. With no active activity (count 0 or less) the ad
        // goes straight to the cache. Otherwise it becomes currentConnection, and it is also
        // cached when connectionReady is already true.
        override fun loaded(ad: AdHolder?) {
            if (ad is AdLoadFailure) {
                val activityCount = App.instance.activeActivities
                if (activityCount <= 0) {
                    AdManager.cacheAd(AD_KEY, ad)
                } else {
                    currentConnection = ad
                    if (connectionReady) {
                        AdManager.cacheAd(AD_KEY, ad)
                    }
                }
            }
        }
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onCleared() {
        scope.cancel()
    }

    fun attachConnection() {
        // Acts only while no ad is held; a cached ad gets its handlers wired and then passes
        // through loaded, so the same keep-or-cache rules apply to it.
        if (currentConnection == null) {
            val cached = AdManager.takeCachedAd(AD_KEY)
            if (cached != null) {
                cached.bindDismissHandler(ConnectAdReadyListener(this))
                cached.bindLoadHandler(ConnectAdLoadErrorListener(this))
                cached.bindShowHandler(ConnectAdClickListener(this))
                cached.bindCloseHandler { connectionCallback.close() }
                connectionCallback.loaded(cached)
            }
        }
    }

    fun openDisconnectedResult() {
        iMainView.openResultPage(false)
    }

    fun resetConnection() {
        // Clearing the slot first ensures that the null checks in the wait steps only succeed for
        // this new load.
        currentConnection = null
        connectionReady = false
        AdManager.loadAd(
            App.instance,
            AD_KEY,
            connectionCallback
        )
    }

    fun updateState(state: BaseService.State, immediate: Boolean = false) {
        iMainView.onStateChanged(state, immediate)
    }

    fun updateConnectionUi() {
        if (serverStarted) {
            iMainView.openResultPage(true)
        } else {
            iMainView.showConnectFailed()
            updateState(BaseService.State.Stopped)
        }
    }

    fun connect(server: ConnServerEntity) {
        AdManager.preloadAd(App.instance, "report")
        val autoConnect = AppConfig.instance().isAutoConnect()
        // Connected at entry means this call disconnects, so the ad close must open the
        // disconnected result.
        stopRequested = ConnectionHub.state == BaseService.State.Connected

        if (ConnectionHub.state == BaseService.State.Connected) {
            updateState(BaseService.State.Stopping)
            launch {
                connectRetryLoop(autoConnect)
            }
            return
        }

        updateState(BaseService.State.Connecting)
        launch {
            connectCoroutine(autoConnect, server)
        }
    }

    suspend fun CoroutineScope.connectCoroutine(autoConnect: Boolean, server: ConnServerEntity) {
        serverStarted = false
        resetConnection()

        // Milliseconds from the monotonic clock, unaffected by wall-clock changes.
        val startTime = System.nanoTime() / 1000000
        val timeoutJob = async {
            timedConnectCheck(TIMEOUT_MS, server)
        }
        val delayJob = async(Dispatchers.Main) {
            delayedConnectCheck()
        }
        val result = timeoutJob.await()
        // The delay job is awaited only when the server check succeeded.
        if (result) {
            delayJob.await()
        }

        // With auto-connect on, no ad is waited for or shown; the UI is updated straight after the
        // check.
        if (autoConnect) {
            if (!serverStarted) {
                ConnectionHub.stopService()
            }
            updateConnectionUi()
            return
        }

        val elapsed = (System.nanoTime() / 1000000) - startTime
        // Pads the wait for an ad up to TIMEOUT_MS in total; for example, a check taking 4000 ms
        // with no ad yet sleeps 6000 ms more, and the sleep is not cut short if an ad arrives.
        if (currentConnection == null && elapsed < TIMEOUT_MS) {
            delay(TIMEOUT_MS - elapsed)
        }

        // With the activity paused, nothing is shown: the ad is cached for reuse and the UI is
        // resynced from the bound service's state.
        if (iMainView.getActivity().paused) {
            val cur0 = currentConnection
            if (cur0 != null) {
                AdManager.cacheAd(AD_KEY, cur0)
            }
            serviceConnector.service?.let { onServiceConnected(it) }
            return
        }

        attachConnection()
        val cur1 = currentConnection
        if (cur1 is AdLoadFailure) {
            // When the ad shows, the UI update waits for its close through
            // connectionCallback.close; when it fails to show, the UI is updated at once.
            if (cur1.show(iMainView.getActivity())) {
                connectionReady = true
            } else {
                updateConnectionUi()
                connectionReady = true
            }
        } else {
            updateConnectionUi()
            connectionReady = true
        }

        // A failed server check leaves no tunnel running.
        if (!serverStarted) {
            ConnectionHub.stopService()
        }
    }

    suspend fun connectRetryLoop(autoConnect: Boolean) {
        if (autoConnect) {
            delay(DELAY_MS)
        } else {
            resetConnection()
            var waitCount = 0
            // Polls once a second, at most 8 times, so the disconnect path waits about 8 s at most
            // for an ad.
            while (currentConnection == null && waitCount < 8) {
                delay(1000)
                waitCount++
            }

            if (iMainView.getActivity().paused) {
                val cur0 = currentConnection
                if (cur0 != null) {
                    AdManager.cacheAd(AD_KEY, cur0)
                }
                serviceConnector.service?.let { onServiceConnected(it) }
                return
            }

            attachConnection()
            val cur1 = currentConnection
            if (cur1 is AdLoadFailure) {
                if (cur1.show(iMainView.getActivity())) {
                    connectionReady = true
                } else {
                    openDisconnectedResult()
                    connectionReady = true
                }
            } else {
                openDisconnectedResult()
                connectionReady = true
            }
        }

        val ctx = ConnectionHub.context
        // setPackage limits delivery to this app's own receivers.
        ctx.sendBroadcast(
            Intent("com.github.shadowsocks.CLOSE").setPackage(ctx.packageName)
        )

        // No ad is shown on this path, so the disconnected result opens directly after a short
        // pause.
        if (autoConnect) {
            delay(50)
            openDisconnectedResult()
        }
    }

    suspend fun timedConnectCheck(timeout: Long, server: ConnServerEntity): Boolean {
        // A check that does not finish within the timeout yields false, the same as a failed
        // check.
        return withTimeoutOrNull(timeout) {
            serverPingCheck(server)
        } ?: false
    }

    suspend fun serverPingCheck(server: ConnServerEntity): Boolean {
        // Auto servers are resolved through a server-list fetch with 6000 passed as its limit; a
        // fixed server is pinged alone. The outcome is also stored in serverStarted as a side
        // effect.
        serverStarted = if (server.isAuto) {
            suspendCancellableCoroutine { cont ->
                ServerListLoader.fetchServers(
                    ConnectTimeoutTask(cont, this),
                    6000
                )
            }
        } else {
            suspendCancellableCoroutine { cont ->
                serverRequester.pingServers(
                    arrayListOf(server),
                    ServerListCallback(cont)
                )
            }
        }
        return serverStarted
    }

    suspend fun delayedConnectCheck(): Boolean {
        return withTimeoutOrNull(3000) {
            true
        } ?: false
    }

    override fun trafficPersisted(profileId: Long) {
    }

    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
        // Only traffic for profile id 0 reaches the view.
        if (profileId != 0L) {
            return
        }
        iMainView.updateTraffic(stats.txRate, stats.rxRate, stats.txTotal, stats.rxTotal)
    }

    override fun onServiceBound() {
    }

    override fun onServiceUnbound() {
    }

    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        updateState(state)
    }

    override fun onServiceConnected(service: IShadowsocksService) {
        val state = try {
            // The service reports its state as an index into BaseService.State; a
            // DeadObjectException means the service process has died, which is shown as Idle.
            BaseService.State.values()[service.getState()]
        } catch (ignored: DeadObjectException) {
            BaseService.State.Idle
        }
        iMainView.onStateChanged(state, true)
    }
}
