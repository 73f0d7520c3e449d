/*
 * Opens this app's store listing and then dismisses the view model's dialog. It builds a VIEW
 * intent for the listing URL and pins it to the store app when that app is installed. If starting
 * it fails, it retries with an unpinned intent and ignores a second failure.
 */
package app.vpn.main

import android.content.Intent
import android.net.Uri
import com.tools.free.fast.privatemaster.App
import com.tools.free.fast.privatemaster.ui.home.MainActivity

class OpenStoreAction(
    val activity: MainActivity,
    val viewModel: MainViewModel
) : () -> Unit {

    override fun invoke() {
        val packageName = activity.packageName
        val vendingIntent = Intent("android.intent.action.VIEW")
        // Needed because the intent is started from the application context, not from an activity.
        vendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        vendingIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)

        // Target the Play Store app only when it is installed
        val vendingInstalled = try {
            App.instance.packageManager.getApplicationInfo("com.android.vending", 0)
            true
        } catch (e: Exception) {
            false
        }
        if (vendingInstalled) {
            vendingIntent.setPackage("com.android.vending")
        }

        try {
            App.instance.startActivity(vendingIntent)
        } catch (e: Exception) {
            // This retry has no target package, so any app that handles the URL, such as a
            // browser, can open it.
            val legacyUrl = "https://play.google.com/store/apps/details?id=" + packageName
            try {
                val legacyIntent = Intent("android.intent.action.VIEW")
                legacyIntent.data = Uri.parse(legacyUrl)
                legacyIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                App.instance.startActivity(legacyIntent)
            } catch (ignored: Exception) {
            }
        }

        // Runs whether or not either launch succeeded.
        viewModel.dialog?.dismiss()
    }
}
