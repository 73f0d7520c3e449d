package core

import android.app.Activity
import kotlin.reflect.KClass

/** The activity that the VPN service's notification opens. */
class ActivityTarget(val activityClass: KClass<out Activity>)
