package app.vpn.connection

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import b4.ServerConfig
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.bg.VpnService
import core.ActivityTarget
import java.io.File

/** The app's side of the VPN service: the current profile, the service's state, start and stop. */
object ConnectionHub {
    lateinit var app: Application

    /** prof.path in the no-backup folder; App creates it empty when missing. */
    lateinit var path: File

    /** The screen the VPN notification opens. */
    lateinit var mainActivityClass: ActivityTarget

    /** Storage that is readable before the user unlocks the device (API 24+). */
    val deviceStorage: Context
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) app.createDeviceProtectedStorageContext() else app

    val notificationManager: NotificationManager
        get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    val context: Context
        get() = app

    /** The VPN service's state as last reported to a bound ServiceConnectionHolder. */
    @Volatile
    var state = BaseService.State.Idle

    val instance: ConnectionHub
        get() = this

    @Volatile
    private var current: ServerConfig? = null

    /** Makes profile the current one and starts the VPN service with it. */
    fun select(profile: ServerConfig) {
        current = profile
        app.startService(Intent(app, VpnService::class.java).putExtra("profile", profile.name))
    }

    /** Asks the VPN service to stop. */
    fun stopService() {
        app.sendBroadcast(Intent("com.github.shadowsocks.CLOSE").setPackage(app.packageName))
    }

    fun currentServer() = current
}
