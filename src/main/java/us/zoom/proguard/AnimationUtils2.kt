package us.zoom.proguard

import android.app.Activity

object AnimationUtils2 {
    /** The transition from the activity to the one it just started. */
    @Suppress("DEPRECATION")
    fun overrideTransition(activity: Activity, enterAnim: Int, exitAnim: Int) {
        activity.overridePendingTransition(enterAnim, exitAnim)
    }
}
