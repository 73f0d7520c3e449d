/*
 * Binds the VPN service for one caller and relays the service's reports. connect starts the bind.
 * onServiceConnected registers this object as the service's callback and publishes the current
 * state to ConnectionHub. Later state reports update ConnectionHub.state and go to the
 * ServiceCallbacks, and traffic reports go to the ServiceCallbacks. disconnect undoes the
 * registration and the binding and clears all fields, so connect must run first.
 */
package app.vpn.connection

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.bg.VpnService

/** Binds the VPN service for one ServiceCallbacks and passes the service's reports on to it. */
class ServiceConnectionHolder : ServiceConnection, IShadowsocksServiceCallback {
    interface ServiceCallbacks {
        fun trafficPersisted(profileId: Long)

        fun trafficUpdated(profileId: Long, stats: TrafficStats)

        fun onServiceBound()

        fun onServiceUnbound()

        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)

        fun onServiceConnected(service: IShadowsocksService)
    }

    companion object {
        /** The action of the intent that binds the service, telling a bind from a start. */
        const val ACTION_SERVICE = "com.github.shadowsocks.SERVICE"
    }

    var service: IShadowsocksService? = null
        private set

    private var context: Context? = null
    private var callbacks: ServiceCallbacks? = null

    fun connect(context: Context, callbacks: ServiceCallbacks) {
        this.context = context
        this.callbacks = callbacks
        // BIND_AUTO_CREATE creates the service if it is not running. ACTION_SERVICE marks the
        // intent as a bind.
        context.bindService(Intent(ACTION_SERVICE).setClass(context, VpnService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    fun disconnect() {
        // The callback is unregistered before unbinding, while the binder can still be called.
        service?.unregisterCallback(this)
        context?.unbindService(this)
        // onServiceUnbound is reported only when a bind had completed. A disconnect before the
        // connection, or after onServiceDisconnected has cleared service, reports nothing.
        if (service != null) callbacks?.onServiceUnbound()
        service = null
        context = null
        callbacks = null
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        val connected = binder as IShadowsocksService
        service = connected
        connected.registerCallback(this)
        // The service reports its state as an ordinal of BaseService.State. A value outside the
        // enum's range throws.
        ConnectionHub.state = BaseService.State.values()[connected.getState()]
        callbacks?.onServiceBound()
        callbacks?.onServiceConnected(connected)
    }

    /**
     * Android calls this when the service's process goes away but the binding stays. callbacks is
     * kept, so a restarted service arrives through onServiceConnected again.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        service = null
        callbacks?.onServiceUnbound()
    }

    override fun stateChanged(state: Int, profileName: String?, msg: String?) {
        val newState = BaseService.State.values()[state]
        ConnectionHub.state = newState
        callbacks?.stateChanged(newState, profileName, msg)
    }

    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
        callbacks?.trafficUpdated(profileId, stats)
    }

    override fun trafficPersisted(profileId: Long) {
        callbacks?.trafficPersisted(profileId)
    }
}
