package us.zoom.libtools.utils

import android.content.Context

object ZmDeviceUtils {
    /** A tablet: at least 600dp on the screen's shorter side. */
    @JvmStatic fun isTabletNew(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
}
