/*
 * Finishes the given activity on any click, whichever view was clicked.
 */
package pages

import android.app.Activity
import android.view.View

/** Closes the screen. */
class CloseClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(view: View?) = activity.finish()
}
