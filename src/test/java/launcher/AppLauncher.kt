package launcher

import com.google.android.gms.ads.AdActivity
import com.tools.free.fast.privatemaster.ui.home.MainActivity
import host.Host
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (see README): runs the app in its host from the manifest's launcher activity and
 * prints each screen it reaches with its visible texts, until the main screen has settled. The start
 * ad's screen is closed like a user would close it. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        var shown: Any = Host.launch()
        println("== ${shown.javaClass.simpleName}: ${Host.texts()}")
        val end = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < end) {
            Host.idle(100)
            Thread.sleep(100)
            val top = Host.top ?: break
            if (top !== shown) {
                shown = top
                println("== ${top.javaClass.simpleName}: ${Host.texts()}")
            }
            if (top is AdActivity) {
                Host.idle(2000)
                println("   closing the ad")
                top.finish()
            }
            if (top is MainActivity && top.binding.stateText.text.isNotEmpty()) {
                Host.idle(2000)
                println("== ${Host.top?.javaClass?.simpleName}: ${Host.texts()}")
                break
            }
        }
    }
}
