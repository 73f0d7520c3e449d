// Stand-in for shadowsocks' VPN service: a device-level tunnel is not rebuilt here. Started with a
// profile name, it goes Connecting -> Connected, then reports the app's own traffic (android.net.TrafficStats
// for its uid) once a second as profile 0, until the "com.github.shadowsocks.CLOSE" broadcast takes it
// Stopping -> Stopped. The tunnel is one per process, so every instance of the service shares it.
package com.github.shadowsocks.bg

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Process
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback
import com.github.shadowsocks.aidl.TrafficStats

class VpnService : Service() {
    override fun onBind(intent: Intent): IBinder = LocalBinder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Tunnel.start(applicationContext, intent?.getStringExtra("profile"))
        return START_NOT_STICKY
    }

    private class LocalBinder : Binder(), IShadowsocksService by Tunnel

    private object Tunnel : IShadowsocksService {
        private val handler by lazy { Handler(Looper.getMainLooper()) }
        private val callbacks = LinkedHashSet<IShadowsocksServiceCallback>()
        private var state = BaseService.State.Idle
        private var profileName: String? = null
        private var closeReceiver: BroadcastReceiver? = null
        private var receiverContext: Context? = null
        private val stats = TrafficStats()

        override fun getState() = state.ordinal

        override fun registerCallback(callback: IShadowsocksServiceCallback) {
            callbacks.add(callback)
        }

        override fun unregisterCallback(callback: IShadowsocksServiceCallback) {
            callbacks.remove(callback)
        }

        fun start(context: Context, profile: String?) {
            if (state == BaseService.State.Connecting || state == BaseService.State.Connected) return
            profileName = profile
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) = stop()
            }
            val filter = IntentFilter("com.github.shadowsocks.CLOSE")
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter)
            }
            closeReceiver = receiver
            receiverContext = context
            changeState(BaseService.State.Connecting)
            // No tunnel is built: Connected follows after a fixed 500 ms delay, whereas
            // shadowsocks' VPN service reaches it only once its tunnel is up.
            handler.postDelayed({
                changeState(BaseService.State.Connected)
                val uid = Process.myUid()
                stats.txTotal = 0
                stats.rxTotal = 0
                // The traffic reported is all of this app's uid traffic since connecting, not
                // traffic carried through a tunnel.
                tick(android.net.TrafficStats.getUidTxBytes(uid), android.net.TrafficStats.getUidRxBytes(uid))
            }, 500)
        }

        private fun tick(txBase: Long, rxBase: Long) {
            if (state != BaseService.State.Connected) return
            val uid = Process.myUid()
            val tx = maxOf(0, android.net.TrafficStats.getUidTxBytes(uid) - txBase)
            val rx = maxOf(0, android.net.TrafficStats.getUidRxBytes(uid) - rxBase)
            stats.txRate = tx - stats.txTotal
            stats.rxRate = rx - stats.rxTotal
            stats.txTotal = tx
            stats.rxTotal = rx
            callbacks.toList().forEach { it.trafficUpdated(0, stats.copy()) }
            handler.postDelayed({ tick(txBase, rxBase) }, 1000)
        }

        private fun stop() {
            closeReceiver?.let { receiverContext?.unregisterReceiver(it) }
            closeReceiver = null
            changeState(BaseService.State.Stopping)
            handler.post { changeState(BaseService.State.Stopped) }
        }

        private fun changeState(newState: BaseService.State) {
            state = newState
            callbacks.toList().forEach { it.stateChanged(newState.ordinal, profileName, null) }
        }
    }
}
