/*
 * Gson-mapped server list payload: a ptr string, an enabled flag and a content list of countries,
 * each holding cities with host, port, password and method fields.
 */
package com.tools.free.fast.privatemaster.ui.server

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
class ServerEntity : Serializable {
    @SerializedName("ptr")
    val ptrConfig: String = ""

    /** When false, the document's list is not used. */
    val enabled: Boolean = false

    @SerializedName("content")
    val list: List<Country> = ArrayList()

    inner class Country : Serializable {
        @SerializedName("ccode")
        val cCode: String = ""

        @SerializedName("sname")
        val cName: String = ""

        @SerializedName("city")
        var citys: List<City> = ArrayList()

        inner class City : Serializable {
            // Fields without SerializedName, such as port, v, ip, pwd and method, use their own
            // names as JSON keys.
            val port = 0
            val v = false

            @SerializedName("cname")
            val cName: String = ""
            val ip: String = ""
            val pwd: String = ""
            val method: String = ""
        }
    }
}
