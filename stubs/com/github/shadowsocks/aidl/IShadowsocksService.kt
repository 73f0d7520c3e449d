// Stand-in for the shadowsocks service interface (the device tunnel is not rebuilt): what a bound
// client reads and registers with.
package com.github.shadowsocks.aidl

interface IShadowsocksService {
    fun getState(): Int

    fun registerCallback(callback: IShadowsocksServiceCallback)

    fun unregisterCallback(callback: IShadowsocksServiceCallback)
}

interface IShadowsocksServiceCallback {
    fun stateChanged(state: Int, profileName: String?, msg: String?)

    fun trafficUpdated(profileId: Long, stats: TrafficStats)

    fun trafficPersisted(profileId: Long)
}

/** Bytes per second and bytes in all, sent (tx) and received (rx). */
data class TrafficStats(var txRate: Long = 0, var rxRate: Long = 0, var txTotal: Long = 0, var rxTotal: Long = 0)
