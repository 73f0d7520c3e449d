/*
 * Serializable record of one connection server with preset defaults; copyOne gives a non-automatic
 * copy, and isComplete treats the default delay of 2000 as not yet measured.
 */
package com.tools.free.fast.privatemaster.ui.server

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class ConnServerEntity(
    var isAuto: Boolean = true,
    var isVip: Boolean = true,
    var countryCode: String = "",
    var countryName: String = "",
    var cityName: String = "",
    var host: String = "",
    var port: Int = 443,
    var pwd: String = "",
    var method: String = "",
    var delay: Int = 2000
) : Serializable {

    /**
     * isVip is not copied, so the copy keeps the default true whatever the source holds.
     */
    fun copyOne(): ConnServerEntity {
        val server = ConnServerEntity()
        server.isAuto = false
        server.countryCode = countryCode
        server.countryName = countryName
        server.cityName = cityName
        server.host = host
        server.port = port
        server.pwd = pwd
        server.method = method
        server.delay = delay
        return server
    }

    val isComplete: Boolean
        get() = delay != 2000
}
