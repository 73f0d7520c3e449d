/*
 * Application subclass that does process-wide setup. It configures ConnectionHub, migrates stored
 * files and creates notification channels. Then, only in the main process, it starts ads, billing,
 * activity tracking, the server list fetch and the remote config fetch. ActivityTracker keeps the
 * shared activeActivities, currentActivity, mainHandler and finishJob fields up to date. It posts
 * ForegroundTask when the app returns from the background and schedules a delayed finish for ad or
 * splash screens left behind. FinishDelayed reads the same counter, and any activity start cancels
 * a pending finish.
 */
package com.tools.free.fast.privatemaster

import app.ads.base.AdBase
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.LifecycleObserver
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.MobileAds
import com.tools.free.fast.mylibs.BaseApp
import com.tools.free.fast.privatemaster.payment.TrivialDriveRepository
import com.tools.free.fast.privatemaster.payment.billing.BillingDataSource
import com.tools.free.fast.privatemaster.ui.SplashActivity
import com.tools.free.fast.privatemaster.ui.home.MainActivity
import app.config.AppConfig
import app.config.ConfigStore
import app.vpn.connection.ConnectionHub
import core.ActivityTarget
import core.LoggingTree
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tools.free.fast.privatemaster.ui.server.ConnServerEntity
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import rules.RuleFiles
import app.serverlist.ServerListLoader
import storage.LocalStore
import tasks.ForegroundTask
import timber.log.Timber

class App : BaseApp() {

    companion object {
        @JvmStatic
        lateinit var instance: App
    }

    /**
     * Besides printing, sends the throwable to Crashlytics as a non-fatal report.
     */
    override fun handleError(thr: Throwable) {
        thr.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(thr)
    }

    /**
     * Started minus stopped activities. Zero or less means no activity is currently started.
     */
    var activeActivities = 0

    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Holds only the most recent delayed finish; every onActivityStarted cancels it.
     */
    var finishJob: Job? = null

    /**
     * Weak, so the application does not keep a stopped activity alive.
     */
    var currentActivity: WeakReference<Activity>? = null

    /**
     * Assigned only in the main process. Other processes return before this assignment, so reading
     * it there throws.
     */
    lateinit var appContainer: AppContainer

    override fun onCreate() {
        super.onCreate()
        instance = this
        with(ConnectionHub) {
            app = this@App

            // Created empty if missing, and its File is handed to ConnectionHub.
            val path: File = File(app.noBackupFilesDir.toString() + "/prof.path")
            if (!path.exists()) {
                path.createNewFile()

            }

            ConnectionHub.path = path

            ConnectionHub.mainActivityClass = ActivityTarget(MainActivity::class)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On N and later, moves config.db through deviceStorage. It also copies a readable
                // context-specific custom-rules-user file into the file returned without a
                // context, then deletes the original so the copy happens only once.
                deviceStorage.moveDatabaseFrom(this@App, "config.db")
                RuleFiles.getFile("custom-rules-user", this@App).run {
                    if (canRead()) {
                        RuleFiles.getFile("custom-rules-user").writeText(readText())
                        delete()
                    }
                }
            }

            System.setProperty("kotlinx.coroutines.debug", "on")

            FirebaseApp.initializeApp(deviceStorage)
            Timber.plant(LoggingTree())

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The VPN channel uses minimum importance on P and later, and low importance
                // before that.
                notificationManager.createNotificationChannels(
                    listOf(
                        NotificationChannel(
                            "service-vpn", app.getText(R.string.app_name), if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                NotificationManager.IMPORTANCE_MIN
                            } else {
                                NotificationManager.IMPORTANCE_LOW
                            }
                        ), NotificationChannel(
                            "service-proxy", app.getText(R.string.proxy_service), NotificationManager.IMPORTANCE_LOW
                        ), NotificationChannel(
                            "service-transproxy", app.getText(R.string.transproxy_service), NotificationManager.IMPORTANCE_LOW
                        )
                    )
                )
                // Removed after the three current channels are created.
                notificationManager.deleteNotificationChannel("service-nat")
            }

            // Only the main process goes on with the app-wide setup
            val myPid = android.os.Process.myPid()
            // Scans the running processes for the entry whose pid matches this process, to learn
            // its name.
            val runningAppProcesses = (getSystemService("activity") as ActivityManager).runningAppProcesses
            var processName: String? = null
            if (runningAppProcesses != null) {
                for (info in runningAppProcesses) {
                    if (info.pid == myPid) {
                        processName = info.processName
                        break
                    }
                }
            }

            // A secondary process and a failed lookup (null name, null list) both stop here, so
            // everything below runs only in the main process.
            if (processName != packageName) return

            MobileAds.initialize(this@App)

            appContainer = AppContainer()
            ProcessLifecycleOwner.get().lifecycle.addObserver(ApplicationObserver())

            app.registerActivityLifecycleCallbacks(ActivityTracker())

            ServerListLoader.fetchServers(ListCallback.instance, 10000L)

            // The completion listener fires whether the fetch succeeds or fails. InitAction()
            // invokes the object, so ads are initialized either way once the fetch ends.
            ConfigStore.remoteConfig.fetchAndActivate()
                .addOnCompleteListener { InitAction() }

        }
    }

    @SuppressLint("LogNotTimber")
    inner class ActivityTracker : Application.ActivityLifecycleCallbacks {

        /**
         * Time the started count last fell to zero. It stays 0 until the app first leaves the
         * foreground, so the first launch never counts as a return.
         */
        var lastBackgroundTime = 0L

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
            // A new start cancels any pending delayed finish. It also drops every callback still
            // queued on mainHandler, including an earlier ForegroundTask post.
            finishJob?.cancel(null)
            mainHandler.removeCallbacksAndMessages(null)
            currentActivity = WeakReference(activity)
            // Coming back from the background
            if (lastBackgroundTime != 0L && activeActivities <= 0) {
                // Example: after the only activity stops, the count is 0 and a timestamp is set.
                // Starting any activity then posts ForegroundTask after 80 ms and raises the count
                // to 1. Switching screens normally starts the new activity before stopping the old
                // one, so the count stays above 0 and nothing is posted.
                if (!AppConfig.instance().isResumeDisabled()) {
                    mainHandler.postDelayed(ForegroundTask(this@App, activity), 80L)
                }
            }
            // Incremented after the check, so the check sees the count from before this start.
            activeActivities++
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            --activeActivities

            if (activeActivities <= 0) lastBackgroundTime = System.currentTimeMillis()
            // Ad and splash screens get a delayed finish. The launched job is stored so a later
            // start can cancel it.
            if (activity is AdActivity || activity is SplashActivity) {
                finishJob = GlobalScope.launch {
                    FinishDelayed(this@App, activity).run()
                }
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

    }

    inner class AppContainer {
        val repository: TrivialDriveRepository

        /**
         * Built once, in the main process: a billing data source for the repository's SKU lists
         * plus a LocalStore, with both the data source and the repository scoped to GlobalScope.
         */
        init {
            val localStore = LocalStore(this@App)
            repository = TrivialDriveRepository(
                BillingDataSource.getInstance(
                    this@App, GlobalScope, TrivialDriveRepository.SKUS, TrivialDriveRepository.INAPP_SKUS, TrivialDriveRepository.SUB_SKUS,
                ), localStore, GlobalScope
            )
        }
    }

    class ApplicationObserver : LifecycleObserver

    private class FinishDelayed(private val app: App, private val activity: Activity) {
        suspend fun run() {
            // The 2-second wait gives a newly started activity time to cancel this job or raise
            // activeActivities.
            delay(TimeUnit.SECONDS.toMillis(2L))

            // Finishes only if no activity has started since the stop and the activity is not
            // already finishing.
            if (app.activeActivities <= 0 && !activity.isFinishing) {
                activity.finish()
            }
        }
    }

    /**
     * Runs from the remote config completion listener to initialize AdBase.
     */
    object InitAction : () -> Unit {
        override fun invoke() {
            AdBase.initialize()
        }
    }

    /**
     * Passed to ServerListLoader.fetchServers through its single shared instance.
     */
    class ListCallback : (ArrayList<ConnServerEntity>) -> Unit {
        companion object {
            val instance = ListCallback()
        }

        override fun invoke(servers: ArrayList<ConnServerEntity>) {

        }
    }
}
