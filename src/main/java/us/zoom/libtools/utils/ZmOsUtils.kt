/*
 * Checks whether the device runs Android 8.0 (API 26) or later.
 */
package us.zoom.libtools.utils

import android.os.Build

object ZmOsUtils {
    @JvmStatic
    fun isAtLeastO(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
