package tasks

import android.app.Activity
import android.content.Intent
import com.tools.free.fast.privatemaster.App
import com.tools.free.fast.privatemaster.ui.SplashActivity

/** Back from the background: opens the splash over activity with is_resume, so the start ad shows again. */
class ForegroundTask(private val app: App, private val activity: Activity) : Runnable {
    override fun run() {
        activity.startActivity(Intent(app, SplashActivity::class.java).putExtra("is_resume", true))
    }
}
