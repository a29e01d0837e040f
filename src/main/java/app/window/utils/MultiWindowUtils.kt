/*
 * Reports whether an Activity is currently in multi-window mode by reading its own flag.
 */
package app.window.utils

import android.app.Activity

object MultiWindowUtils {

  fun isInMultiWindowMode(activity: Activity): Boolean {
    return activity.isInMultiWindowMode
  }
}
