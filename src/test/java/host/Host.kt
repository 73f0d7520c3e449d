package host

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.vpn.connection.ServiceConnectionHolder
import com.tools.free.fast.privatemaster.App
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * Does under Robolectric what Android does for the app: runs the main looper as time passes, starts
 * the activities and services that the app starts, stacks the activities, and destroys finished ones,
 * handing their results back.
 */
object Host {
    val app: App
        get() = RuntimeEnvironment.getApplication() as App

    val stack = ArrayList<ActivityController<out Activity>>()

    val top: Activity?
        get() = stack.lastOrNull()?.get()

    /** Starts the launcher activity as the system does. */
    fun launch(): Activity {
        stack.clear()
        // Frames come as time passes, not whenever the looper idles, so animations take their time.
        ShadowChoreographer.setPaused(true)
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        return top!!
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        val below = stack.lastOrNull()
        below?.pause()
        stack.add(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup())
        below?.stop()
    }

    /** What the app started is started, then what finished is destroyed, one at a time. */
    @Suppress("UNCHECKED_CAST")
    fun step() {
        val shadow = shadowOf(app)
        while (true) {
            while (true) {
                val intent = shadow.nextStartedService ?: break
                // Robolectric lists a bound service's intent among the started ones too.
                if (intent.action == ServiceConnectionHolder.ACTION_SERVICE) continue
                val cls = Class.forName(intent.component!!.className) as Class<Service>
                Robolectric.buildService(cls, intent).create().startCommand(0, 1)
            }
            while (true) start(shadow.nextStartedActivity ?: break)
            val controller = stack.lastOrNull { it.get().isFinishing } ?: return
            val activity = controller.get()
            val wasTop = controller === stack.last()
            stack.remove(controller)
            if (!wasTop) {
                controller.destroy()
                continue
            }
            controller.pause()
            val below = stack.lastOrNull()
            val result = shadowOf(activity)
            if (below != null && result.resultIntent != null) {
                shadowOf(below.get()).receiveResult(activity.intent, result.resultCode, result.resultIntent)
            }
            below?.restart()?.resume()
            controller.stop().destroy()
        }
    }

    /** Lets ms of time pass on the main looper, with the app's starts taken in between. */
    fun idle(ms: Long = 0) {
        var left = ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 50)))
            step()
            left -= 50
        } while (left > 0)
    }

    /** Runs the main looper in step with real time until cond holds; fails after timeoutMs. */
    fun waitUntil(timeoutMs: Long = 20000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "Timed out; top screen: ${top?.javaClass?.simpleName}" }
            idle(20)
            Thread.sleep(20)
        }
    }

    /** The texts of the visible TextViews (buttons too) under view. */
    fun texts(view: View? = top?.window?.decorView): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
